/*
 * Its values B and C are the choices for an invoice's NumberingStructure field.
 */
package si.quasara.fiscalisation.slo.data.json;

public enum NumberingStructure {
    B, C;
}
