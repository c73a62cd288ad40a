/*
 * Starts the stub fiscal service on its default port, walks one receipt through the library, and
 * stops the service in the finally block so the port is freed even when a step throws. A
 * SigningHelper is built from the taxpayer's PKCS#12 file, and the TLS version is set to the new
 * one before the FiscalisationHelper that uses it is created. The program then echoes a text,
 * registers business premise PP1, computes the ZOI, sends the invoice to get its EOR, and writes
 * the receipt's QR code as a PNG.
 */
package example;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import javax.imageio.ImageIO;

import fiscalservice.FiscalServiceStub;
import si.quasara.fiscalisation.slo.FiscalisationHelper;
import si.quasara.fiscalisation.slo.QrCode;
import si.quasara.fiscalisation.slo.SigningHelper;
import si.quasara.fiscalisation.slo.TlsVersionProvider;
import si.quasara.fiscalisation.slo.data.json.Address;
import si.quasara.fiscalisation.slo.data.json.EchoRequest;
import si.quasara.fiscalisation.slo.data.json.Invoice;
import si.quasara.fiscalisation.slo.data.json.InvoiceIdentifier;
import si.quasara.fiscalisation.slo.data.json.NumberingStructure;
import si.quasara.fiscalisation.slo.data.json.PropertyId;
import si.quasara.fiscalisation.slo.data.json.TaxesPerSeller;
import si.quasara.fiscalisation.slo.data.json.VatTax;

/**
 * How a point-of-sale program uses the library: from the certificate to the receipt's QR code. It runs
 * against the fiscal-service stand-in of stubs/, which it starts and stops itself.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        FiscalServiceStub service = FiscalServiceStub.start(FiscalServiceStub.DEFAULT_PORT);
        try {
            long taxNumber = 12345679L;
            SigningHelper signingHelper = new SigningHelper(new File("target/certs/taxpayer.p12"), "test1234", taxNumber);
            TlsVersionProvider.getInstance().setToNewVersion();
            FiscalisationHelper fiscalisation = new FiscalisationHelper(signingHelper);

            System.out.println("Echo: " + fiscalisation.echo(new EchoRequest("Pozdravljeni")).getEchoResponse());
            fiscalisation.registerBusinessPremise(taxNumber, "PP1", new PropertyId(365, 12, 1),
                    new Address("Trg republike", "3", null, "Ljubljana", "Ljubljana", "1000"));

            InvoiceIdentifier invoiceIdentifier = new InvoiceIdentifier("PP1", "BLAG1", "1");
            Date issued = new Date();
            BigDecimal amount = new BigDecimal("12.20");
            // The ZOI is computed from the tax number, identifier, issue date and amount, so the
            // Invoice on the next line must be built from these same values and the QR code from
            // the same zoi and date.
            String zoi = fiscalisation.generateZoi(taxNumber, invoiceIdentifier, issued, amount);
            // The second taxNumber fills the operator tax number, which FiscalServiceTest also
            // sets to the seller's own number.
            Invoice invoice = new Invoice(taxNumber, issued, amount, NumberingStructure.B, invoiceIdentifier, taxNumber, zoi);
            TaxesPerSeller taxes = new TaxesPerSeller();
            // Worked check: 22 percent of the 10.00 taxable base is 2.20, and 10.00 plus 2.20
            // gives the 12.20 invoice amount.
            taxes.addVatTax(new VatTax(new BigDecimal("22.00"), new BigDecimal("10.00"), new BigDecimal("2.20")));
            invoice.addTaxesPerSeller(taxes);
            System.out.println("ZOI: " + zoi);
            System.out.println("EOR: " + fiscalisation.verifyInvoice(invoice));

            QrCode qrCode = fiscalisation.generateQrCode(taxNumber, zoi, issued);
            File image = new File("target/qr-code.png");
            ImageIO.write(qrCode.getImage(200), "png", image);
            System.out.println("QR code: " + qrCode.getValue() + ", image: " + image);
        } finally {
            service.stop();
        }
    }
}
