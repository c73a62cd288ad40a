/*
 * Shares one signing helper, one FiscalisationHelper built from it and one fixed issue date across
 * the tests. Each test compares the helper's results with values rebuilt by hand: validation
 * messages, the signed and hashed ZOI input, a QR code value traced digit by digit, and output
 * formed on four threads against the same output formed on one.
 */
package si.quasara.fiscalisation.slo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static si.quasara.fiscalisation.slo.TestCertificates.TAX_NUMBER;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import si.quasara.fiscalisation.slo.data.json.Header;
import si.quasara.fiscalisation.slo.data.json.InvoiceIdentifier;
import si.quasara.fiscalisation.slo.data.json.TechnicalStornoSpecialNotes;

/**
 * What the helper computes without the fiscal service: identifier checks, ZOI and the QR code value.
 */
class FiscalisationHelperTest {

    private static SigningHelper signingHelper;

    private static FiscalisationHelper fiscalisation;

    private static Date issued;

    @BeforeAll
    static void setUp() throws Exception {
        signingHelper = TestCertificates.taxpayer();
        fiscalisation = new FiscalisationHelper(signingHelper);
        issued = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09");
    }

    @Test
    void validatesTaxNumbersAndIdentifiers() {
        SloTaxNumberValidator validator = new SloTaxNumberValidator();
        assertDoesNotThrow(() -> validator.validate(TAX_NUMBER));
        // a weighted sum that leaves 1 over 11 gives the check digit 0
        assertDoesNotThrow(() -> validator.validate(10000020L));
        // The length is checked on its own, with a message separate from the check-digit failure.
        assertEquals("Davčna številka mora imeti 8 številk.",
                assertThrows(UserShowingException.class, () -> validator.validate(1234567L)).getMessage());
        // With weights 8 down to 2 on the first seven digits, 1234567 sums to 112, which leaves 2
        // over 11, so the check digit is 11 minus 2, or 9: 12345679 passes and 12345678 fails.
        assertEquals("Neveljavna davčna številka.",
                assertThrows(UserShowingException.class, () -> fiscalisation.validateTaxNumber(12345678L)).getMessage());

        assertDoesNotThrow(() -> fiscalisation.validateBusinessPremiseId("PP1"));
        assertEquals("Manjka oznaka poslovnega prostora.",
                assertThrows(UserShowingException.class, () -> fiscalisation.validateBusinessPremiseId("")).getMessage());
        assertThrows(UserShowingException.class, () -> fiscalisation.validateBusinessPremiseId(null));
        assertDoesNotThrow(() -> fiscalisation.validateWorkstationId("BLAG1"));
        assertEquals("Manjka oznaka elektronske naprave.",
                assertThrows(UserShowingException.class, () -> fiscalisation.validateWorkstationId("")).getMessage());
    }

    @Test
    void generatesZoiFromTheSignedInvoiceData() {
        BigDecimal amount = new BigDecimal("12.20");
        String zoi = fiscalisation.generateZoi(TAX_NUMBER, new InvoiceIdentifier("PP1", "BLAG1", "42"), issued, amount);

        // The signed input is the tax number, the date and time as dd.MM.yyyy HH:mm:ss, the
        // invoice number, premise and device IDs and the amount, joined without separators; the
        // ZOI is the MD5 hex of that signature.
        assertEquals(DigestUtils.md5Hex(signingHelper.sign("1234567906.05.2024 07:08:0942PP1BLAG112.20")), zoi);
        // The overload taking separate IDs and a long number gives the same ZOI for 42 and a
        // different one for 43.
        assertEquals(zoi, fiscalisation.generateZoi(TAX_NUMBER, "PP1", "BLAG1", issued, 42L, amount));
        assertNotEquals(zoi, fiscalisation.generateZoi(TAX_NUMBER, "PP1", "BLAG1", issued, 43L, amount));
    }

    @Test
    void formatsDatesFromSeveralThreadsAsFromOne() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<Callable<String>> tasks = new ArrayList<>();
        for (int day = 0; day < 400; day++) {
            // Each date moves on by a day plus 1,001 ms more per step, so day, seconds and
            // milliseconds all change and the 400 steps cross a year end; the L suffixes keep the
            // products in long arithmetic.
            Date date = new Date(issued.getTime() + day * 86_400_000L + day * 1_001L);
            tasks.add(() -> {
                String zoi = fiscalisation.generateZoi(TAX_NUMBER, "PP1", "BLAG1", date, 1L, BigDecimal.ONE);
                String header = mapper.writeValueAsString(new Header("1", date));
                return zoi + new TechnicalStornoSpecialNotes(1, date).getNote()
                        + fiscalisation.generateQrCode(TAX_NUMBER, zoi, date).getValue()
                        + mapper.writeValueAsString(mapper.readValue(header, Header.class));
            });
        }
        // Results formed on this thread first, one task after another, are the reference each
        // concurrent result must equal.
        List<String> expected = new ArrayList<>();
        for (Callable<String> task : tasks) {
            expected.add(task.call());
        }
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            // invokeAll returns the futures in task order, so result i pairs with expected i; any
            // output that depends on which thread ran it shows up as a mismatch.
            List<Future<String>> results = threads.invokeAll(tasks);
            for (int i = 0; i < tasks.size(); i++) {
                assertEquals(expected.get(i), results.get(i).get());
            }
        } finally {
            threads.shutdown();
        }
    }

    @Test
    void buildsTheQrCodeValueAndReadsTheZoiBack() {
        // Hex 2a is 42, so the 39-digit decimal form in the expected value ends in 042.
        String zoi = "0000000000000000000000000000002a";
        String value = fiscalisation.generateQrCode(TAX_NUMBER, zoi, issued).getValue();

        // the ZOI as 39 decimal digits, the tax number, the date and time, and the digit sum's last digit
        String digits = "000000000000000000000000000000000000042" + "12345679" + "240506070809";
        // Digit sum: the ZOI's 4 and 2 give 6, the tax number's digits give 37 and the date's
        // digits give 41; the total 84 ends in 4.
        assertEquals(digits + "4", value);
        // The decoder restores the ZOI as 32 hex digits, leading zeros included.
        assertEquals(zoi, new QrCodeValueDecoder(value).getZoi());
    }
}
