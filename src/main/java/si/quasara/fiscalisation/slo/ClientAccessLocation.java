package si.quasara.fiscalisation.slo;

public enum ClientAccessLocation {
    /**
     * Client lying inside the borders of Slovenia.
     */
    DOMESTIC,

    /**
     * Client lying outside the borders of Slovenia.
     */
    FOREIGN,

    MNZ;
}
