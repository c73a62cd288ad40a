/*
 * Builds one QrCode from the test taxpayer's certificate and checks each of its outputs against
 * it. The rendered matrix and image must decode back to its value. The Starline and CHD commands
 * must carry the value's bytes at fixed offsets. Both ESC/POS image commands must reproduce the
 * matrix bit for bit. The Code 128 parts must rejoin to the value. The offsets assume a value of
 * exactly 60 bytes.
 */
package si.quasara.fiscalisation.slo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The receipt's QR code: the image, the printer commands and the Code 128 parts.
 */
class QrCodeTest {

    private static QrCode qrCode;

    private static byte[] value;

    @BeforeAll
    static void setUp() throws Exception {
        qrCode = new FiscalisationHelper(TestCertificates.taxpayer())
                .generateQrCode(TestCertificates.TAX_NUMBER, "2c765a6af1d072514a0bed22b729a4e4", new Date());
        // getBytes uses the platform's default charset; the command tests below compare this array
        // with the copy embedded in each command.
        value = qrCode.getValue().getBytes();
    }

    @Test
    void rendersAQrCodeThatReadsBackAsTheValue() throws Exception {
        BitMatrix matrix = qrCode.getMatrix(200);
        assertEquals(200, matrix.getWidth());
        assertEquals(200, matrix.getHeight());

        BufferedImage image = qrCode.getImage(200);
        assertEquals(200, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        // Decoding the rendered image with ZXing's reader proves that the pixels carry the value,
        // not just that the image has the right size.
        assertEquals(qrCode.getValue(), new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    void buildsStarlineAndChdCommands() {
        byte[] starline = qrCode.getStarlinePrint();
        // The first 18 bytes are not checked; the 60, 0 in this prefix matches the 60 value bytes
        // that follow, written as a low and a high byte.
        assertArrayEquals(new byte[]{0x1B, 0x1D, 0x79, 0x44, 0x31, 0, 60, 0}, Arrays.copyOfRange(starline, 18, 26));
        assertArrayEquals(value, Arrays.copyOfRange(starline, 26, 86));
        assertArrayEquals(new byte[]{0x1B, 0x1D, 0x79, 0x50}, Arrays.copyOfRange(starline, 86, 90));

        byte[] chd = qrCode.getSetSymbolAndPrintForChd();
        // Here the length is 63, 0, which is the 60 value bytes plus the three bytes that follow
        // the length in this prefix.
        assertArrayEquals(new byte[]{0x1d, 0x28, 0x6b, 63, 0, 0x31, 0x50, 0x30}, Arrays.copyOfRange(chd, 16, 24));
        assertArrayEquals(value, Arrays.copyOfRange(chd, 24, 84));
        assertArrayEquals(new byte[]{0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x51, 0x30}, Arrays.copyOfRange(chd, 84, 92));
    }

    @Test
    void buildsEscPosRasterImageWithTheWidthInWholeBytes() {
        BitMatrix matrix = qrCode.getMatrix(100);
        byte[] raster = qrCode.getEscPosRasterImagePrint(100);

        // GS v 0, then 13 bytes a row and 100 rows, each as a low and a high byte
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0, 13, 0, 100, 0}, Arrays.copyOfRange(raster, 0, 8));
        // 100 pixels need ceil(100 / 8) = 13 bytes a row, and the last byte of each row uses only
        // 4 of its 8 bits.
        assertEquals(8 + 13 * 100, raster.length);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // Pixels go most significant bit first, so x = 9 lies in byte 1 of its row at bit
                // 6, and a set bit means a dark module.
                boolean dark = (raster[8 + y * 13 + x / 8] >> (7 - x % 8) & 1) == 1;
                assertEquals(matrix.get(x, y), dark, "pixel " + x + "," + y);
            }
        }

        // 300 rows need the high byte
        byte[] tall = qrCode.getEscPosRasterImagePrint(300);
        // 300 pixels give 38 bytes a row (ceil of 37.5), and the height 300 = 0x012C is written as
        // the low byte 0x2c and the high byte 1.
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0, 38, 0, 0x2c, 1}, Arrays.copyOfRange(tall, 0, 8));
        assertEquals(8 + 38 * 300, tall.length);
    }

    @Test
    void buildsEscPosBitImageInBandsOfEightRows() {
        BitMatrix matrix = qrCode.getMatrix(100);
        byte[] print = qrCode.getEscPosPrint(100);

        assertArrayEquals(new byte[]{0x1B, 0x33, 8, '\r', '\n', 0x1b, 0x61, 1}, Arrays.copyOfRange(print, 0, 8));
        // 100 rows make 13 bands of 8. Each band is 5 command bytes, 300 column bytes and 2 bytes
        // not checked here, 307 bytes in all.
        for (int band = 0; band < 13; band++) {
            int start = 8 + band * 307;
            // ESC * in 8-dot double density, 300 columns as a low and a high byte: each pixel column three times
            assertArrayEquals(new byte[]{0x1b, 0x2a, 1, 44, 1}, Arrays.copyOfRange(print, start, start + 5));
            for (int x = 0; x < 100; x++) {
                int column = 0;
                for (int y = band * 8; y < band * 8 + 8; y++) {
                    // The band's top row becomes the column byte's highest bit; rows 100 to 103 of
                    // the last band lie past the matrix and count as blank.
                    column = column << 1 | (y < 100 && matrix.get(x, y) ? 1 : 0);
                }
                // Only the third of the three copies of each pixel column is compared.
                assertEquals((byte) column, print[start + 5 + x * 3 + 2], "column " + x + " of band " + band);
            }
        }
        // The two bytes after the last band start at 8 + 13 * 307 = 3999.
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOfRange(print, 8 + 13 * 307, 8 + 13 * 307 + 2));
    }

    @Test
    void splitsTheValueIntoNumberedCode128Parts() {
        String[] parts = qrCode.splitToCodes128(4);

        assertEquals(4, parts.length);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // Each part starts with the part count and its own 1-based number, so with 4 parts the
            // prefixes run from 41 to 44.
            assertEquals("4" + (i + 1), parts[i].substring(0, 2));
            joined.append(parts[i].substring(2));
        }
        assertEquals(qrCode.getValue(), joined.toString());
        assertThrows(IllegalArgumentException.class, () -> qrCode.splitToCodes128(1));
        assertThrows(IllegalArgumentException.class, () -> qrCode.splitToCodes128(7));

        // The 60-byte value is not large, but the same value written twice is.
        assertFalse(qrCode.isLarge());
        assertTrue(new QrCode(qrCode.getValue() + qrCode.getValue()).isLarge());
    }
}
