/*
 * Checked exception that carries an underlying cause, with or without an extra message, for failed
 * fiscalisation operations.
 */
package si.quasara.fiscalisation.slo;

public class FiscalisationException extends Exception {

    public FiscalisationException(Throwable cause) {
        super(cause);
    }

    public FiscalisationException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
