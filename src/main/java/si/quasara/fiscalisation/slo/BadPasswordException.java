package si.quasara.fiscalisation.slo;

/**
 * Thrown when certificate password is bad.
 */
public class BadPasswordException extends RuntimeException {

}
