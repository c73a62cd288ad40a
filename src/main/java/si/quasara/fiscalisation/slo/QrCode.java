package si.quasara.fiscalisation.slo;

import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * QR Code built on ZOI (Zaščitna Oznaka izdajatelja) with output for generating
 * an image, printing to generic flat bed printer or thermal printers.
 */
public class QrCode {

    /**
     * The encoded text. It is also the payload for the printer commands and for the Code 128
     * split.
     */
    private String value;

    /**
     * Values longer than 80 characters count as large.
     */
    public static final int LARGE_LENGTH = 80;

    /**
     * Also used as the band height, in rows, in getEscPosPrint.
     */
    public static final int DOTS_PER_MM = 8;

    /**
     * Maps each 4-bit binary group to one lowercase hex digit for the raster output.
     */
    private static final Map<String, String> binaryHexMap = new HashMap<>();

    static {
        binaryHexMap.put("0000", "0");
        binaryHexMap.put("0001", "1");
        binaryHexMap.put("0010", "2");
        binaryHexMap.put("0011", "3");
        binaryHexMap.put("0100", "4");
        binaryHexMap.put("0101", "5");
        binaryHexMap.put("0110", "6");
        binaryHexMap.put("0111", "7");
        binaryHexMap.put("1000", "8");
        binaryHexMap.put("1001", "9");
        binaryHexMap.put("1010", "a");
        binaryHexMap.put("1011", "b");
        binaryHexMap.put("1100", "c");
        binaryHexMap.put("1101", "d");
        binaryHexMap.put("1110", "e");
        binaryHexMap.put("1111", "f");
    }

    public QrCode(String value) {
        this.value = value;
    }

    /**
     * Generates bitmap matrix (boolean array of pixels).
     *
     * @param matrixDimension the width and height to resulting matrix
     * @return matrix as array of boolean values
     */
    public BitMatrix getMatrix(int matrixDimension) {
        return new QrCodeGenerator(value, matrixDimension).getMatrix();
    }

    /**
     * Generates an image, applicable for use on printers
     * that work with graphics and fonts.
     *
     * @param matrixDimension the width and height to resulting matrix
     * @return buffered image containing QR Code
     */
    public BufferedImage getImage(int matrixDimension) {
        return MatrixToImageWriter.toBufferedImage(getMatrix(matrixDimension));
    }

    /**
     * Gets the command set to get proper QR code print on starline thermal printers.
     * No need to write bitmap.
     *
     * @return raw printer commands to start prining
     */
    public byte[] getStarlinePrint() {
        // options to adjust setting and size
        byte[] qrCodeModel = {0x1B, 0x1D, 0x79, 0x53, 0x30, 0x02};
        byte[] qrCodeErrorCorrectionLevel = {0x1B, 0x1D, 0x79, 0x53, 0x31, 0x01};
        byte[] qrCodeSize = {0x1B, 0x1D, 0x79, 0x53, 0x32, 0x05};

        // data
        byte[] qrCodeData = {0x1B, 0x1D, 0x79, 0x44, 0x31, 00, 00, 00};
        // Only the low length byte is set from value.length(); the high byte stays 0.
        qrCodeData[6] = (byte) value.length();
        qrCodeData[7] = 00;
        byte[] printQrCode = {0x1B, 0x1D, 0x79, 0x50};

        // put together all the bytes
        ByteBuffer bbuf = ByteBuffer.allocate(qrCodeModel.length
                + qrCodeErrorCorrectionLevel.length
                + qrCodeSize.length
                + qrCodeData.length
                + value.length()
                + printQrCode.length);
        bbuf.put(qrCodeModel);
        bbuf.put(qrCodeErrorCorrectionLevel);
        bbuf.put(qrCodeSize);
        bbuf.put(qrCodeData);
        // Encodes with the platform default charset.
        bbuf.put(value.getBytes());
        bbuf.put(printQrCode);
        return bbuf.array();
    }

    /**
     * Gets the command set to get proper QR code print on CHD thermal printers.
     * No need to write bitmap.
     *
     * @return raw printer commands to start prining
     */
    public byte[] getSetSymbolAndPrintForChd() {
        byte cn = (Byte.decode("0x31")).byteValue();
        byte[] gsCommand = {Byte.decode("0x1d"), Byte.decode("0x28"), Byte.decode("0x6b")};
        // Leaves 100 bytes beyond the value. array() returns the whole buffer, so any unused tail
        // is zero bytes.
        ByteBuffer bbuf = ByteBuffer.allocate(100 + value.length());
        bbuf.put(gsCommand); // set module size
        bbuf.put((byte) 0x03);
        bbuf.put((byte) 0x00);
        bbuf.put(cn);
        bbuf.put((Byte.decode("0x43")).byteValue());
        bbuf.put((Byte.decode("0x05")).byteValue());
        bbuf.put(gsCommand); // set error correction level
        bbuf.put((byte) 0x03);
        bbuf.put((byte) 0x00);
        bbuf.put(cn);
        bbuf.put((Byte.decode("0x45")).byteValue());
        bbuf.put((Byte.decode("0x31")).byteValue());
        bbuf.put(gsCommand); // set symbol input data
        // The length covers the value plus the three bytes cn, 0x50 and 0x30 that follow.
        bbuf.put((byte) (value.length() + 3));
        bbuf.put((byte) 0x00);
        bbuf.put(cn);
        bbuf.put((Byte.decode("0x50")).byteValue());
        bbuf.put((Byte.decode("0x30")).byteValue());
        bbuf.put(value.getBytes());
        bbuf.put(gsCommand); // set symbol and print
        bbuf.put((byte) 0x03);
        bbuf.put((byte) 0x00);
        bbuf.put(cn);
        bbuf.put((Byte.decode("0x51")).byteValue());
        bbuf.put((Byte.decode("0x30")).byteValue());

        return bbuf.array();
    }

    /**
     * Builds a GS v 0 raster command: a hex header, then the pixel rows with 1 for dark, each row
     * padded to whole bytes.
     */
    public byte[] getEscPosRasterImagePrint(int matrixDimension) {
        BitMatrix matrix = getMatrix(matrixDimension);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // Padding brings each row to a multiple of 8 bits. For example, width 100 leaves 4 pixels
        // over, so 4 zero bits are added.
        String fullByteSuffix = getFullByteSuffix(matrixWidth);

        StringBuffer sb = new StringBuffer();

        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                sb.append(matrix.get(x, y) ? "1" : "0");
            }
            sb.append(fullByteSuffix);
        }

        // hexToBytes packs every two hex digits of header plus pixels into one byte.
        return hexToBytes(getPrintRasterImageHexCommand(matrixWidth, matrixHeight) + binaryStrToHexString(sb.toString()));
    }

    /**
     * Gets the command set to get proper QR code print on ESC POS thermal printers.
     * No need to write bitmap.
     *
     * @param pixels the width and height to resulting matrix
     * @return raw printer commands to start prining
     */
    public byte[] getEscPosPrint(int pixels) {
        BitMatrix matrix = getMatrix(pixels);

        byte[] init = {0x1B, 0x40}; //Initialize printer
        byte[] setRowHeight = {0x1B, 0x33, DOTS_PER_MM}; //ESC 3 eight dotes high

        byte[] setAlignCenter = {Byte.decode("0x1b"), Byte.decode("0x61"), Byte.decode("0x01")};

        int height = matrix.getHeight();
        int width = matrix.getWidth();

        ByteBuffer bbuf = ByteBuffer.allocate(height * width);
        bbuf.put(setRowHeight);
        bbuf.put("\r\n".getBytes());
        bbuf.put(setAlignCenter);

        int module = DOTS_PER_MM;
        int line = height % module;
        int linenum = (height / module);
        if (line != 0) {
            ++linenum;
        }

        byte[] setLineCommand = {Byte.decode("0x1b"), Byte.decode("0x2a"), Byte.decode("0x01"), (byte) (width * 3), (byte) (width * 3 >> 8)};
        // Prints in bands of 8 rows. Rows below the matrix height are filled with 0.
        for (int i = 1; i <= linenum; i++) {
            bbuf.put(setLineCommand);
            for (int j = 0; j < width; j++) {
                StringBuilder sb = new StringBuilder();
                int current = (i - 1) * module;
                for (int k = current; k < current + module; k++) {

                    if (k >= height) {
                        sb.append(0);
                    } else {
                        sb.append(matrix.get(j, k) ? 1 : 0);
                    }
                }

                // The 8 pixels of one band column form a byte, with the top pixel as the most
                // significant bit.
                int columnBits = Integer.parseInt(sb.toString(), 2);

                byte[] vertical = new byte[1];
                vertical[0] = (byte) columnBits;
                // Each column byte is written three times, matching the width * 3 count in
                // setLineCommand.
                bbuf.put(vertical);
                bbuf.put(vertical);
                bbuf.put(vertical);
            }
            bbuf.put("\r\n".getBytes());
        }

        // ESC @ resets the printer after the image.
        bbuf.put(init);

        return bbuf.array();
    }

    public String[] splitToCodes128(int parts) {
        if (parts < 2 || parts > 6) {
            throw new IllegalArgumentException("numberOfParts should be between 2 and 6 inclusive");
        }
        String[] resultParts = new String[parts];
        int partSize = value.length() / parts;
        for (int i = 1; i <= parts; i++) {
            // Each part is a two-digit prefix plus a slice of partSize characters. For example, 60
            // characters in 3 parts gives "41", "42" and "43", each followed by 20 characters.
            resultParts[i - 1] = getCode128Prefix(i) + value.substring((i - 1) * partSize, i * partSize);
        }
        return resultParts;
    }

    private String getCode128Prefix(int partNumber) {
        return "4" + partNumber;
    }

    public String getValue() {
        return value;
    }

    public boolean isLarge() {
        return value.length() > LARGE_LENGTH;
    }

    public byte[] hexToBytes(String hexString) {
        // Null or empty input returns an empty array. A trailing odd digit is dropped by the
        // halving.
        if (hexString == null || hexString.equals("")) {
            return new byte[0];
        }
        // Upper-casing lets the lowercase digits from binaryStrToHexString resolve in charToByte.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    private String getPrintRasterImageHexCommand(int bmpWidth, int bmpHeight) {
        // "1D763000" is followed by the width in bytes and the height in dots, each as a low and
        // then a high byte in hex.
        return "1D763000" + getWidthCommand(bmpWidth) + getHeightCommand(bmpHeight);
    }

    private String getHeightCommand(int bmpHeight) {
        String heightHexString = Integer.toHexString(bmpHeight);

        return validateAndDecorateSizeCommand(heightHexString);
    }

    private String getWidthCommand(int bmpWidth) {
        boolean countBitmapWidthInBytes = bmpWidth % 8 == 0;

        // Width rounds up to whole bytes. For example, 100 pixels gives 13, written as "0d".
        String widthHexString = Integer.toHexString(countBitmapWidthInBytes ? bmpWidth / 8 : (bmpWidth / 8 + 1));

        return validateAndDecorateSizeCommand(widthHexString);
    }

    private String validateAndDecorateSizeCommand(String sizeHex) {
        String sizeHexString = leftPad(sizeHex, 4, '0');

        return sizeHexString.substring(2) + sizeHexString.substring(0, 2);
    }

    public String leftPad(String str, int strLengths, char c) {
        return repeatChar(c, strLengths - str.length()) + str;
    }

    private String getFullByteSuffix(int imageWidth) {
        int remainingPixels = imageWidth % 8;
        if (remainingPixels <= 0) {
            return "";
        }

        return repeatChar('0', 8 - remainingPixels);
    }

    private String repeatChar(char s, int num) {
        StringBuilder s1 = new StringBuilder();
        for (int i = 0; i < num; i++) {
            s1.append(s);
        }
        return s1.toString();
    }

    /**
     * Reads 4 bits at a time. Raster rows are padded to whole bytes, so the input length is a
     * multiple of 4.
     */
    public String binaryStrToHexString(String bString) {
        StringBuilder hexSb = new StringBuilder();
        for (int i = 0; i < bString.length(); i += 4) {
            hexSb.append(binaryHexMap.get(bString.substring(i, i + 4)));
        }
        return hexSb.toString();
    }
}
