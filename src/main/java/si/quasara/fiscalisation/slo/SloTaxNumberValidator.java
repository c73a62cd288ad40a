/*
 * Checks that a tax number has exactly eight digits and that the last one matches a mod-11
 * checksum of the first seven; otherwise it throws UserShowingException.
 */
package si.quasara.fiscalisation.slo;

public class SloTaxNumberValidator
{
    private static final int TAX_NUMBER_LENGTH = 8;

    public void validate(final long taxNumber) throws UserShowingException
    {
        String number = String.valueOf(taxNumber);

        // String.valueOf drops leading zeros, so any number below 10000000 fails here.
        if (number.length() != TAX_NUMBER_LENGTH)
        {
            throw new UserShowingException("Davčna številka mora imeti " + TAX_NUMBER_LENGTH + " številk.");
        }

        int sum = 0;
        for (int i = 0; i < TAX_NUMBER_LENGTH - 1; i++)
        {
            int digit = number.charAt(i) - 48;
            // Weights run from 8 for the first digit down to 2 for the seventh.
            sum += (8 - i) * digit;
        }

        int rest = sum % 11;
        // Example: first seven digits 1234567 give 8+14+18+20+20+18+14=112, and 112 mod 11 = 2, so
        // the expected digit is 9. A rest of 0 gives 11, which no single digit matches.
        int expectedChecksumDigit = (rest == 1) ? 0 : 11 - rest;
        int actualChecksumDigit = number.charAt(TAX_NUMBER_LENGTH - 1) - 48;

        if (actualChecksumDigit != expectedChecksumDigit)
        {
            throw new UserShowingException("Neveljavna davčna številka.");
        }
    }
}
