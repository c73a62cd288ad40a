package si.quasara.fiscalisation.slo;

/**
 * Base of the QR code value generator and decoder.
 */
abstract class QrCodeValueHandler {

    /**
     * Pads the value on the left with padChar up to the given length.
     */
    protected String lpad(String value, int length, char padChar) {
        StringBuilder padded = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            padded.append(padChar);
        }
        return padded.append(value).toString();
    }
}
