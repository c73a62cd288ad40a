/*
 * Checks how SigningHelper treats the PKCS#12 stores in target/certs. The taxpayer's store loads
 * as a staging certificate, and each unusable input is refused with its own exception type or
 * Slovenian message. The issued.p12 store is refused for holding several private keys unless the
 * constructor also gets a string. With a string, each value leads instead to a refusal for the
 * wrong issuer, an expired certificate or one that is not valid yet.
 */
package si.quasara.fiscalisation.slo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static si.quasara.fiscalisation.slo.TestCertificates.PASSWORD;
import static si.quasara.fiscalisation.slo.TestCertificates.TAX_NUMBER;
import static si.quasara.fiscalisation.slo.TestCertificates.file;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.junit.jupiter.api.Test;

class SigningHelperTest {

    @Test
    void loadsTheTaxpayersCertificateIssuedByTheTestCa() throws Exception {
        SigningHelper signingHelper = TestCertificates.taxpayer();

        assertTrue(signingHelper.isStaging());
        // The subject carries the taxpayer's tax number, 12345679.
        assertTrue(signingHelper.getX509Certificate().getSubjectDN().getName().contains("12345679"));
    }

    @Test
    void refusesCertificatesThatCanNotBeUsed() {
        // An empty stream gets an exact message; the other refusals are matched only by their
        // start or end because they carry more text.
        assertEquals("Namensko digitalno potrdilo ni zapisano!", assertThrows(SigningException.class,
                () -> new SigningHelper(new ByteArrayInputStream(new byte[0]), PASSWORD, TAX_NUMBER)).getMessage());
        // A wrong password is told apart by its own exception type rather than by a message.
        assertThrows(BadPasswordException.class, () -> new SigningHelper(file("taxpayer.p12"), "wrong", TAX_NUMBER));
        assertTrue(assertThrows(SigningException.class,
                () -> new SigningHelper(new ByteArrayInputStream("no certificate".getBytes()), PASSWORD, TAX_NUMBER))
                .getMessage().startsWith("Izbrana datoteka ne vsebuje vseh podatkov"));
        assertTrue(assertThrows(SigningException.class, () -> new SigningHelper(file("issued.p12"), PASSWORD, TAX_NUMBER))
                .getMessage().startsWith("Datoteka vsebuje več privatnih ključev."));
        assertTrue(assertThrows(SigningException.class,
                () -> new SigningHelper(file("issued.p12"), PASSWORD, "other-ca", TAX_NUMBER))
                .getMessage().startsWith("Namenskege digitalnega potrdila ni izdal FURS."));
        // 10637346 differs from the certificate's tax number, so the message ends with the number
        // that was asked for.
        assertTrue(assertThrows(SigningException.class, () -> new SigningHelper(file("taxpayer.p12"), PASSWORD, 10637346L))
                .getMessage().endsWith("se ne ujema z davčno številko 10637346"));
    }

    @Test
    void refusesCertificatesOutsideTheirValidity() {
        CertificateValidityTimeBoundaryException expired = assertThrows(CertificateValidityTimeBoundaryException.class,
                () -> new SigningHelper(new FileInputStream(file("issued.p12")), PASSWORD, "expired", TAX_NUMBER));
        // isExpired and isNotValidYet tell the two time-boundary cases apart under one exception
        // type.
        assertTrue(expired.isExpired());
        assertTrue(expired.getMessage().startsWith(
                "Veljavnost vašega namenskega digitalnega potrdila za davčno potrjevanje je potekla "));

        CertificateValidityTimeBoundaryException notYetValid = assertThrows(CertificateValidityTimeBoundaryException.class,
                () -> new SigningHelper(file("issued.p12"), PASSWORD, "not-yet-valid", TAX_NUMBER));
        assertTrue(notYetValid.isNotValidYet());
        assertEquals("Namensko digitalno potrdilo še ni veljavno", notYetValid.getMessage());
    }
}
