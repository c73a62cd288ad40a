/*
 * Gives the tests the tax number and password of the certificates in target/certs, resolved
 * against the working directory, and a SigningHelper loaded from taxpayer.p12.
 */
package si.quasara.fiscalisation.slo;

import java.io.File;

/**
 * The certificates that stubs/make-certificates.sh makes in the build.
 */
final class TestCertificates {

    static final long TAX_NUMBER = 12345679L;

    static final String PASSWORD = "test1234";

    static File file(String name) {
        return new File("target/certs", name);
    }

    static SigningHelper taxpayer() throws Exception {
        return new SigningHelper(file("taxpayer.p12"), PASSWORD, TAX_NUMBER);
    }
}
