/*
 * Builds a numeric string from a hexadecimal ZOI, a tax number and an invoice timestamp, then
 * appends one check digit. generate parses the ZOI as base 16 and writes it in decimal,
 * left-padded with zeros to 39 digits. It then appends the tax number and the timestamp formatted
 * as yyMMddHHmmss, and finally the digit sum modulo 10. lpad is inherited, since the class
 * declares none.
 */
package si.quasara.fiscalisation.slo;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

class QrCodeValueGenerator extends QrCodeValueHandler
{
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe, so generate formats with a
     * clone instead of this shared instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

    private String zoi;

    private Long taxNumber;

    private Date invoiceTimestamp;

    public QrCodeValueGenerator(final String zoi, final Long taxNumber, final Date invoiceTimestamp)
    {
        this.zoi = zoi;
        this.taxNumber = taxNumber;
        this.invoiceTimestamp = invoiceTimestamp;
    }

    public String generate()
    {
        // A 32-hex-digit ZOI is at most 2^128-1, which has 39 decimal digits, so a padding width
        // of 39 fits any such value.
        BigInteger zoiInt = new BigInteger(zoi, 16);

        String value = lpad(zoiInt.toString(), 39, '0') + taxNumber.toString() + ((SimpleDateFormat) DATE_FORMAT.clone()).format(invoiceTimestamp);

        int sum = getSum(value);

        // Example: for a value whose digits sum to 187, the appended check digit is 7.
        return value + (sum % 10);
    }

    private static int getSum(String value)
    {
        int sum = 0;
        for (int i = 0; i < value.length(); i++)
        {
            // Parses one character at a time; any character that is not a decimal digit throws
            // NumberFormatException.
            sum += Integer.parseInt(value.substring(i, i + 1));
        }
        return sum;
    }

    public static void main(final String[] args)
    {
        // If parsing fails, the stack trace is printed and the timestamp stays null when passed to
        // the constructor.
        Date invoiceTimestamp = null;
        try
        {
            invoiceTimestamp = DateUtils.parseDate("2016-10-12 10:07:02", new String[] { "yyyy-MM-dd HH:mm:ss" });
        }
        catch (DateParseException e)
        {
            e.printStackTrace();
        }
        new QrCodeValueGenerator("2c765a6af1d072514a0bed22b729a4e4", 10090282L, invoiceTimestamp);
    }
}
