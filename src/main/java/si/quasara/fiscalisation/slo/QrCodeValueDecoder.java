/*
 * Recovers the ZOI from a QR code value: its first 39 decimal digits are parsed as one number and
 * rendered as 32 lowercase hex digits, left-padded with zeros.
 */
package si.quasara.fiscalisation.slo;

import java.math.BigInteger;

public class QrCodeValueDecoder extends QrCodeValueHandler {

    private final String qrCodeValue;

    public QrCodeValueDecoder(String qrCodeValue) {
        this.qrCodeValue = qrCodeValue;
    }

    public String getZoi() {
        // the first 39 digits hold the ZOI as a decimal number
        BigInteger zoiDecimal = new BigInteger(removeLeadingZeros(qrCodeValue.substring(0, 39)), 10);
        return lpad(zoiDecimal.toString(16), 32, '0');
    }

    private String removeLeadingZeros(String value) {
        // The lookahead keeps the last zero, so an all-zero input becomes "0" rather than an empty
        // string that BigInteger would reject.
        return value.replaceFirst("^0+(?!$)", "");
    }
}
