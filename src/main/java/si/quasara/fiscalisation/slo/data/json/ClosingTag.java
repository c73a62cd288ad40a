/*
 * Its single value Z is stored by BusinessPremise.setClosed to mark a closed premise.
 */
package si.quasara.fiscalisation.slo.data.json;

public enum ClosingTag {
    Z;
}
