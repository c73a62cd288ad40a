/*
 * Its values A, B and C set a premise type, which makes BusinessPremiseIdentifier report the
 * premise as mobile.
 */
package si.quasara.fiscalisation.slo.data.json;

public enum PremiseType {
    A, B, C;
}
