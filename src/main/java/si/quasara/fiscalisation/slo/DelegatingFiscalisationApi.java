/*
 * Implements each FiscalisationApi operation by forwarding its arguments unchanged to the object
 * returned by getDelegate(), which subclasses provide, and returning that object's result or
 * letting its exceptions pass through. getDelegate() is called afresh for every operation, so a
 * subclass may hand out a different delegate between calls.
 */
package si.quasara.fiscalisation.slo;

import java.math.BigDecimal;
import java.util.Date;

import si.quasara.fiscalisation.slo.data.json.Address;
import si.quasara.fiscalisation.slo.data.json.Invoice;
import si.quasara.fiscalisation.slo.data.json.InvoiceIdentifier;
import si.quasara.fiscalisation.slo.data.json.PremiseType;
import si.quasara.fiscalisation.slo.data.json.PropertyId;
import si.quasara.fiscalisation.slo.data.json.SalesBookInvoice;

public abstract class DelegatingFiscalisationApi implements FiscalisationApi {
    /**
     * Only isEnabled tolerates a null result, reporting false; every other method dereferences the
     * delegate directly and needs it non-null.
     */
    protected abstract FiscalisationApi getDelegate();

    @Override
    public boolean isEnabled() {
        // The && short-circuits, so a null delegate gives false without a second lookup; otherwise
        // getDelegate() is called again and that object's isEnabled decides.
        return getDelegate() != null && getDelegate().isEnabled();
    }

    @Override
    public String registerMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType) throws FiscalServiceException, FiscalisationException, UserShowingException {
        return getDelegate().registerMobileBusinessPremise(taxNumber, businessPremiseId, premiseType);
    }

    @Override
    public String registerBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address) throws FiscalServiceException, FiscalisationException, UserShowingException {
        return getDelegate().registerBusinessPremise(taxNumber, businessPremiseId, propertyId, address);
    }

    @Override
    public String closeMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType) throws FiscalServiceException, FiscalisationException, UserShowingException {
        return getDelegate().closeMobileBusinessPremise(taxNumber, businessPremiseId, premiseType);
    }

    @Override
    public String closeBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address) throws FiscalServiceException, FiscalisationException, UserShowingException {
        return getDelegate().closeBusinessPremise(taxNumber, businessPremiseId, propertyId, address);
    }

    @Override
    public String generateZoi(long taxNumber, InvoiceIdentifier invoiceIdentifier, Date invoiceDateTimestamp, BigDecimal invoiceAmount) {
        // generateZoi and generateQrCode declare no checked exceptions, so only unchecked
        // exceptions from the delegate can leave them.
        return getDelegate().generateZoi(taxNumber, invoiceIdentifier, invoiceDateTimestamp, invoiceAmount);
    }

    @Override
    public String verifyInvoice(Invoice invoice) throws FiscalisationException, FiscalServiceException {
        return getDelegate().verifyInvoice(invoice);
    }

    @Override
    public String verifySalesBookInvoice(SalesBookInvoice invoice) throws FiscalisationException, FiscalServiceException {
        return getDelegate().verifySalesBookInvoice(invoice);
    }

    @Override
    public QrCode generateQrCode(long taxNumber, String zoi, Date invoiceDateTimestamp) {
        return getDelegate().generateQrCode(taxNumber, zoi, invoiceDateTimestamp);
    }
}
