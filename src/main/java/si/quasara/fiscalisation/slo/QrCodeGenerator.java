package si.quasara.fiscalisation.slo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes a value as a QR code matrix of the given width and height.
 */
class QrCodeGenerator {

    private final String value;

    private final int dimension;

    public QrCodeGenerator(String value, int dimension) {
        this.value = value;
        this.dimension = dimension;
    }

    public BitMatrix getMatrix() {
        try {
            return new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, dimension, dimension);
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
    }
}
