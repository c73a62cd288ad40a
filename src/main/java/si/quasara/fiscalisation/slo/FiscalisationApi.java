package si.quasara.fiscalisation.slo;

import java.math.BigDecimal;
import java.util.Date;

import si.quasara.fiscalisation.slo.data.json.Address;
import si.quasara.fiscalisation.slo.data.json.Invoice;
import si.quasara.fiscalisation.slo.data.json.InvoiceIdentifier;
import si.quasara.fiscalisation.slo.data.json.PremiseType;
import si.quasara.fiscalisation.slo.data.json.PropertyId;
import si.quasara.fiscalisation.slo.data.json.SalesBookInvoice;

public interface FiscalisationApi {
    boolean isEnabled();
    /**
     * Registers mobile business premise.
     *
     * @param taxNumber             registered business tax number
     * @param businessPremiseId     business premises to register
     * @param premiseType           business premise type
     */
    String registerMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType) throws FiscalServiceException, FiscalisationException, UserShowingException;

    /**
     * Registers business premise.
     *
     * @param taxNumber             registered business tax number
     * @param businessPremiseId     business premises to register
     * @param propertyId            business premise property ID
     * @param address               business premise address
     */
    String registerBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address) throws FiscalServiceException, FiscalisationException, UserShowingException;

    /**
     * Closes mobile business premise.
     *
     * @param taxNumber      registered business tax number
     * @param businessPremiseId  closed business premise
     * @param premiseType    business premise type
     */
    String closeMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType) throws FiscalServiceException, FiscalisationException, UserShowingException;

    /**
     * Closes (regular) business premise.
     *
     * @param taxNumber         registered business tax number
     * @param businessPremiseId closed business premise
     * @param propertyId        business premise property ID
     * @param address           business premise address
     * @throws FiscalServiceException
     */
    String closeBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address) throws FiscalServiceException, FiscalisationException, UserShowingException;

    /**
     * Generates the ZOI protection code for an invoice.
     *
     * @param taxNumber             taxpayer tax number
     * @param invoiceIdentifier part of the invoice ID
     * @return generated ZOI
     */
    String generateZoi(long taxNumber, InvoiceIdentifier invoiceIdentifier, Date invoiceDateTimestamp, BigDecimal invoiceAmount);

    /**
     * Verifies invoice with the protection code.
     *
     * @param invoice invoice to verify
     * @throws FiscalisationException
     */
    String verifyInvoice(Invoice invoice) throws FiscalisationException, FiscalServiceException;

    String verifySalesBookInvoice(SalesBookInvoice invoice) throws FiscalisationException, FiscalServiceException;

    QrCode generateQrCode(long taxNumber, String zoi, Date invoiceDateTimestamp);
}
