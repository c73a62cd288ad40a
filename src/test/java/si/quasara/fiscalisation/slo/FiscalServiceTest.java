/*
 * Starts two stub services once for the class and shares one FiscalisationHelper and one fixed
 * issue date across all tests. Each test makes real calls through the helper, or through a
 * DelegatingFiscalisationApi subclass, and checks the success value (an MD5 sum, or an EOR in
 * canonical UUID form) or the exception type and message. Tests that stop a stub or switch TLS to
 * the old version restore them in finally blocks, since later tests and tearDown rely on both.
 */
package si.quasara.fiscalisation.slo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static si.quasara.fiscalisation.slo.TestCertificates.TAX_NUMBER;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fiscalservice.FiscalServiceStub;
import si.quasara.fiscalisation.slo.data.json.Address;
import si.quasara.fiscalisation.slo.data.json.EchoRequest;
import si.quasara.fiscalisation.slo.data.json.FlatRateCompensation;
import si.quasara.fiscalisation.slo.data.json.Invoice;
import si.quasara.fiscalisation.slo.data.json.InvoiceIdentifier;
import si.quasara.fiscalisation.slo.data.json.InvoiceRequest;
import si.quasara.fiscalisation.slo.data.json.NumberingStructure;
import si.quasara.fiscalisation.slo.data.json.PremiseType;
import si.quasara.fiscalisation.slo.data.json.PropertyId;
import si.quasara.fiscalisation.slo.data.json.ReferenceInvoice;
import si.quasara.fiscalisation.slo.data.json.ReferenceSalesBook;
import si.quasara.fiscalisation.slo.data.json.SalesBookIdentifier;
import si.quasara.fiscalisation.slo.data.json.SalesBookInvoice;
import si.quasara.fiscalisation.slo.data.json.TaxesPerSeller;
import si.quasara.fiscalisation.slo.data.json.TechnicalStornoSpecialNotes;
import si.quasara.fiscalisation.slo.data.json.VatTax;

/**
 * The calls that reach the fiscal service, here its stand-in from stubs/, on this machine through the hosts
 * setting: the staging port 9002 and, for MNZ, 9003.
 */
class FiscalServiceTest {

    /**
     * Passes the helper's own checks but is not the certificate holder's number, so the service
     * refuses it with S003; invoice() also builds the customer VAT number from it.
     */
    private static final long OTHER_TAX_NUMBER = 10637346L;

    private static final PropertyId PROPERTY_ID = new PropertyId(365, 12, 1);

    private static final Address ADDRESS = new Address("Trg republike", "3", "a", "Ljubljana", "Ljubljana", "1000");

    private static FiscalServiceStub staging;

    private static FiscalServiceStub mnz;

    private static FiscalisationHelper fiscalisation;

    private static Date issued;

    /**
     * The stubs must be listening and the TLS version set before the shared helper is built; the
     * fixed date lets expected JSON and note strings be written out literally.
     */
    @BeforeAll
    static void setUp() throws Exception {
        staging = FiscalServiceStub.start(9002);
        mnz = FiscalServiceStub.start(9003);
        TlsVersionProvider.getInstance().setToNewVersion();
        fiscalisation = new FiscalisationHelper(TestCertificates.taxpayer());
        issued = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 07:08:09");
    }

    /**
     * Stops whichever 9003 stub the mnz field holds at the end, which may be the one
     * refusesAServerWithoutTheServiceCertificate restarted.
     */
    @AfterAll
    static void tearDown() {
        staging.stop();
        mnz.stop();
    }

    @Test
    void echoesTheText() throws Exception {
        assertEquals("Živjo, Škofja Loka", fiscalisation.echo(new EchoRequest("Živjo, Škofja Loka")).getEchoResponse());
        // A null text draws status 400, and the helper reports it as a FiscalServiceException
        // whose message carries that status code.
        assertEquals("FURSov streznik je vrnil napako tipa: 400",
                assertThrows(FiscalServiceException.class, () -> fiscalisation.echo(new EchoRequest(null))).getMessage());
    }

    @Test
    void connectsWhereTheLocationSaysOverTls12Only() throws Exception {
        String[][] expected = {
                {"DOMESTIC", "127.0.0.1:9002", "9002", "127.0.0.1:9003", "9003"},
                {"FOREIGN", "127.0.0.1:9002", "9002", "127.0.0.1:9003", "9003"},
                {"MNZ", "127.0.0.1:9003", "9003", "127.0.0.1:9003", "9003"}};
        for (String[] row : expected) {
            ClientAccessLocation location = ClientAccessLocation.valueOf(row[0]);
            ServiceUrlProvider stagingUrl = new ServiceUrlProvider(location, true);
            ServiceUrlProvider productionUrl = new ServiceUrlProvider(location, false);
            assertEquals("https://" + row[1] + "/v1/cash_registers", stagingUrl.getUrl(), row[0]);
            assertEquals(Integer.parseInt(row[2]), stagingUrl.getPort(), row[0]);
            assertEquals("https://" + row[3] + "/v1/cash_registers", productionUrl.getUrl(), row[0]);
            assertEquals(Integer.parseInt(row[4]), productionUrl.getPort(), row[0]);

            // A helper per location echoes its own name, showing each one reaches the stub
            // listening on its port.
            FiscalisationHelper helper = new FiscalisationHelper(TestCertificates.taxpayer(), location);
            assertEquals(row[0], helper.echo(new EchoRequest(row[0])).getEchoResponse());
        }
        assertEquals("127.0.0.1", ServiceIpProvider.getInstance().getIp(ServiceUrlProvider.FURS_HOSTNAME));

        // With the old TLS version selected, the handshake with the stub fails and the echo throws
        // SSLException instead of reaching the service.
        TlsVersionProvider.getInstance().setToOldVersion();
        try {
            FiscalisationHelper helper = new FiscalisationHelper(TestCertificates.taxpayer(),
                    ClientAccessLocation.DOMESTIC, 1000, 1000);
            assertThrows(SSLException.class, () -> helper.echo(new EchoRequest("TLSv1")));
        } finally {
            // The version is held by a singleton shared with every later test, so it is set back
            // even when the assertion fails.
            TlsVersionProvider.getInstance().setToNewVersion();
        }
    }

    @Test
    void refusesAServerWithoutTheServiceCertificate() throws Exception {
        // Frees port 9003 so each stub below can take it with its own key store.
        mnz.stop();
        try {
            // a certificate for the service's hostnames from a CA outside the trust store, then one from the trusted
            // CA for another hostname
            for (String keyStore : new String[]{"untrusted.p12", "other-host.p12"}) {
                FiscalServiceStub server = FiscalServiceStub.start(9003, keyStore);
                try {
                    FiscalisationHelper helper = new FiscalisationHelper(TestCertificates.taxpayer(), ClientAccessLocation.MNZ);
                    assertThrows(SSLException.class, () -> helper.echo(new EchoRequest(keyStore)), keyStore);
                } finally {
                    server.stop();
                }
            }
        } finally {
            // Restarted with the default key store even on failure, so later MNZ calls and
            // tearDown find a running stub.
            mnz = FiscalServiceStub.start(9003);
        }
    }

    @Test
    void registersABusinessPremiseInRealEstate() throws Exception {
        // The sum computed locally must equal what registration returns; registering the same
        // premise again, here with the extra true flag, returns the same sum.
        String md5Sum = fiscalisation.getMd5Sum(TAX_NUMBER, "PP1", PROPERTY_ID, ADDRESS);
        assertEquals(md5Sum, fiscalisation.registerBusinessPremise(TAX_NUMBER, "PP1", PROPERTY_ID, ADDRESS));
        assertEquals(md5Sum, fiscalisation.registerBusinessPremise(TAX_NUMBER, "PP1", PROPERTY_ID, ADDRESS, true));

        // A tax number failing its check digit and an empty premise ID are rejected with
        // UserShowingException, the errors FiscalisationHelperTest shows the helper's validators
        // throwing.
        assertThrows(UserShowingException.class,
                () -> fiscalisation.registerBusinessPremise(12345678L, "PP1", PROPERTY_ID, ADDRESS));
        assertThrows(UserShowingException.class,
                () -> fiscalisation.registerBusinessPremise(TAX_NUMBER, "", PROPERTY_ID, ADDRESS, true));
        // A valid number that is not the certificate holder's is refused by the service: the
        // exception message is the error code, a colon and the service's text.
        FiscalServiceException error = assertThrows(FiscalServiceException.class,
                () -> fiscalisation.registerBusinessPremise(OTHER_TAX_NUMBER, "PP1", PROPERTY_ID, ADDRESS));
        assertEquals("S003: Davčna številka 10637346 ni davčna številka imetnika potrdila.", error.getMessage());
    }

    @Test
    void registersAMobileBusinessPremise() throws Exception {
        assertEquals(fiscalisation.getMd5Sum(TAX_NUMBER, "MOB1", PremiseType.A),
                fiscalisation.registerMobileBusinessPremise(TAX_NUMBER, "MOB1", PremiseType.A));
        assertEquals("Navesti je potrebno tip mobilne enote.", assertThrows(UserShowingException.class,
                () -> fiscalisation.registerMobileBusinessPremise(TAX_NUMBER, "MOB1", null, true)).getMessage());
    }

    @Test
    void closesBusinessPremises() throws Exception {
        // Closing returns the same MD5 sum that getMd5Sum gives for the same premise data, for
        // fixed and mobile premises alike.
        assertEquals(fiscalisation.getMd5Sum(TAX_NUMBER, "PP1", PROPERTY_ID, ADDRESS),
                fiscalisation.closeBusinessPremise(TAX_NUMBER, "PP1", PROPERTY_ID, ADDRESS));
        assertEquals(fiscalisation.getMd5Sum(TAX_NUMBER, "MOB1", PremiseType.C),
                fiscalisation.closeMobileBusinessPremise(TAX_NUMBER, "MOB1", PremiseType.C));
    }

    @Test
    void verifiesAnInvoiceAndGetsItsEor() throws Exception {
        Invoice invoice = invoice(TAX_NUMBER, TAX_NUMBER);
        assertEor(fiscalisation.verifyInvoice(invoice));

        // With no operator tax number the invoice is accepted once it is marked as having a
        // foreign operator; unmarked, as two lines below, it fails.
        Invoice foreign = invoice(TAX_NUMBER, null);
        foreign.setForeignOperator(true);
        assertEor(fiscalisation.verifyInvoice(foreign));

        // Operator problems, a missing number or one failing its check digit, surface as a
        // FiscalisationException wrapping the UserShowingException, unlike premise registration
        // where the UserShowingException is thrown directly.
        assertInstanceOf(UserShowingException.class,
                assertThrows(FiscalisationException.class, () -> fiscalisation.verifyInvoice(invoice(TAX_NUMBER, null))).getCause());
        assertInstanceOf(UserShowingException.class,
                assertThrows(FiscalisationException.class, () -> fiscalisation.verifyInvoice(invoice(TAX_NUMBER, 12345678L))).getCause());
        assertTrue(assertThrows(FiscalServiceException.class,
                () -> fiscalisation.verifyInvoice(invoice(OTHER_TAX_NUMBER, TAX_NUMBER))).getMessage().startsWith("S003: "));
    }

    @Test
    void writesTheInvoiceAsTheServiceReadsIt() throws Exception {
        // Serialises the request with the mapper from getMapper(true) and checks fragments of the
        // JSON text, each including its neighbours so field order is checked too.
        String json = new MapperProvider().getMapper(true).writeValueAsString(new InvoiceRequest(invoice(TAX_NUMBER, TAX_NUMBER)));

        // Amounts come out with two decimals rounded half up: the 12.205 amount becomes 12.21
        // where half-even rounding would give 12.20, and PaymentAmount repeats it.
        assertTrue(json.contains("\"InvoiceAmount\":12.21,\"PaymentAmount\":12.21,\"TaxesPerSeller\":[{\"VAT\":"), json);
        // Scale is forced as well: rate 8 prints as 8.00 and taxable amount 1 as 1.00, while other
        // taxes of 0.125 round up to 0.13.
        assertTrue(json.contains("\"FlatRateCompensation\":[{\"FlatRateRate\":8.00,\"FlatRateTaxableAmount\":1.00,"
                + "\"FlatRateAmount\":0.08}],\"OtherTaxesAmount\":0.13}]"), json);
        assertTrue(json.contains("\"ReferenceInvoice\":[{\"ReferenceInvoiceIdentifier\":{\"BusinessPremiseID\":\"PP1\","
                + "\"ElectronicDeviceID\":\"BLAG1\",\"InvoiceNumber\":\"41\"},\"ReferenceInvoiceIssueDateTime\":\"2024-05-06T07:08:09\"}]"), json);
        // The note built from sequence 7 and the issue date embeds both: 7 after the # and the
        // date and time after DT.
        assertTrue(json.contains("\"SpecialNotes\":\"S-CHSEQ#7DT2024-05-06T07:08:09\""), json);

        SalesBookInvoice salesBookInvoice = new SalesBookInvoice(TAX_NUMBER, issued, BigDecimal.TEN,
                new SalesBookIdentifier("1", "50", "12345678901"), "PP1");
        salesBookInvoice.addReferenceSalesBook(new ReferenceSalesBook(new SalesBookIdentifier("2", "50", "12345678901"), issued));
        json = new MapperProvider().getMapper(true).writeValueAsString(new InvoiceRequest(salesBookInvoice));
        // A sales-book reference keeps only the date of the same issue time.
        assertTrue(json.contains("\"ReferenceSalesBookIssueDate\":\"2024-05-06\""), json);
    }

    @Test
    void verifiesASalesBookInvoice() throws Exception {
        // Worked check: 22 percent of the 20.00 base is 4.40, and 20.00 plus 4.40 gives the 24.40
        // total.
        SalesBookInvoice invoice = new SalesBookInvoice(TAX_NUMBER, issued, new BigDecimal("24.40"),
                new SalesBookIdentifier("1", "50", "12345678901"), "PP1");
        TaxesPerSeller taxes = new TaxesPerSeller();
        taxes.addVatTax(new VatTax(new BigDecimal("22.00"), new BigDecimal("20.00"), new BigDecimal("4.40")));
        invoice.addTaxesPerSeller(taxes);
        invoice.addReferenceSalesBook(new ReferenceSalesBook(new SalesBookIdentifier("2", "50", "12345678901"), issued));

        assertEor(fiscalisation.verifySalesBookInvoice(invoice));
    }

    @Test
    void delegatesTheApiToASwitchableImplementation() throws Exception {
        // With no delegate set, isEnabled is false; once the field holds the shared helper it
        // turns true and both verify calls pass through to the stub.
        Switchable api = new Switchable();
        assertFalse(api.isEnabled());

        api.delegate = fiscalisation;
        assertTrue(api.isEnabled());
        assertEor(api.verifySalesBookInvoice(new SalesBookInvoice(TAX_NUMBER, issued, BigDecimal.ONE,
                new SalesBookIdentifier("3", "50", "12345678901"), "PP1")));
        assertEor(api.verifyInvoice(invoice(TAX_NUMBER, TAX_NUMBER)));
    }

    private static class Switchable extends DelegatingFiscalisationApi {
        private FiscalisationApi delegate;

        @Override
        protected FiscalisationApi getDelegate() {
            return delegate;
        }
    }

    /**
     * Builds invoice number 42 whose ZOI is computed from the very tax number, identifier, date
     * and unrounded amount it carries; operatorTaxNumber may be null, as the foreign-operator
     * cases need.
     */
    private Invoice invoice(long taxNumber, Long operatorTaxNumber) {
        InvoiceIdentifier identifier = new InvoiceIdentifier("PP1", "BLAG1", "42");
        BigDecimal amount = new BigDecimal("12.205");
        Invoice invoice = new Invoice(taxNumber, issued, amount, NumberingStructure.B, identifier, operatorTaxNumber,
                fiscalisation.generateZoi(taxNumber, identifier, issued, amount));
        TaxesPerSeller taxes = new TaxesPerSeller();
        // 22 percent of the 9.00 base is 1.98; the flat-rate line below is 8 percent of 1, which
        // is 0.08.
        taxes.addVatTax(new VatTax(new BigDecimal("22.00"), new BigDecimal("9.00"), new BigDecimal("1.98")));
        taxes.addFlatRateCompensations(new FlatRateCompensation(new BigDecimal("8"), BigDecimal.ONE, new BigDecimal("0.08")));
        taxes.setOtherTaxesAmount(new BigDecimal("0.125"));
        invoice.addTaxesPerSeller(taxes);
        invoice.setReferenceInvoices(Collections.singletonList(
                new ReferenceInvoice(new InvoiceIdentifier("PP1", "BLAG1", "41"), issued)));
        invoice.setCustomerVatNumber("SI" + OTHER_TAX_NUMBER);
        invoice.setSpecialNotes(new TechnicalStornoSpecialNotes(7, issued).getNote());
        return invoice;
    }

    /**
     * UUID.fromString throws on malformed text, and the round trip through toString must give back
     * the same string, so the EOR must already be in the canonical lowercase 36-character form.
     */
    private static void assertEor(String eor) {
        assertEquals(eor, UUID.fromString(eor).toString());
    }
}
