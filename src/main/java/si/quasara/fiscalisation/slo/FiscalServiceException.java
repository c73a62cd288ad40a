package si.quasara.fiscalisation.slo;

/**
 * Thrown when exception occurs during execution using the FURS service.
 */
public class FiscalServiceException extends Exception {

    public FiscalServiceException(String message) {
        super(message);
    }
}
