package si.quasara.fiscalisation.slo;

/**
 * Thrown when the certificate can not be used for signing.
 */
public class SigningException extends RuntimeException
{
    public SigningException(final String message)
    {
        super(message);
    }

    public SigningException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
