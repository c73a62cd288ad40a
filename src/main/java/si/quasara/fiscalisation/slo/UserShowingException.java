/*
 * Checked exception carrying only a message; SloTaxNumberValidator throws it with its validation
 * texts.
 */
package si.quasara.fiscalisation.slo;

public class UserShowingException extends Exception
{
    public UserShowingException(final String message)
    {
        super(message);
    }
}
