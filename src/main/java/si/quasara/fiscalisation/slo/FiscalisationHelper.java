/*
 * Sends fiscal requests to the tax service and builds the matching local codes. For invoices and
 * business premises, the request object is turned into a Token by the Tokenizer and sent by the
 * FiscalServiceClient. The response token is then read back into a typed payload, and an error in
 * that payload becomes a FiscalServiceException. Premise registration and closing return an MD5
 * hash over the premise's identifying fields, while ZOI and QR values are computed locally from
 * the signing helper. The three fields are set once in the constructor and shared by every call,
 * and checked signing and transport exceptions are wrapped in FiscalisationException.
 */
package si.quasara.fiscalisation.slo;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

import si.quasara.fiscalisation.slo.data.json.Address;
import si.quasara.fiscalisation.slo.data.json.BusinessPremise;
import si.quasara.fiscalisation.slo.data.json.BusinessPremiseIdentifier;
import si.quasara.fiscalisation.slo.data.json.BusinessPremiseRequest;
import si.quasara.fiscalisation.slo.data.json.BusinessPremiseResponse;
import si.quasara.fiscalisation.slo.data.json.EchoRequest;
import si.quasara.fiscalisation.slo.data.json.EchoResponse;
import si.quasara.fiscalisation.slo.data.json.Invoice;
import si.quasara.fiscalisation.slo.data.json.InvoiceIdentifier;
import si.quasara.fiscalisation.slo.data.json.InvoiceRequest;
import si.quasara.fiscalisation.slo.data.json.InvoiceResponse;
import si.quasara.fiscalisation.slo.data.json.PremiseType;
import si.quasara.fiscalisation.slo.data.json.PropertyId;
import si.quasara.fiscalisation.slo.data.json.RealEstateBusinessPremise;
import si.quasara.fiscalisation.slo.data.json.SalesBookInvoice;
import si.quasara.fiscalisation.slo.data.json.Token;

/**
 * Each public operation here works through the same client, tokenizer and signing helper, so one
 * instance serves one signing setup.
 */
public class FiscalisationHelper implements FiscalisationApi {

    /**
     * The client talks to the service, the tokenizer packs and unpacks tokens, and the signing
     * helper supplies keys to both the tokenizer and the ZOI generator.
     */
    private FiscalServiceClient serviceClient;
    private SigningHelper signingHelper;
    private Tokenizer tokenizer;

    /**
     * Uses the domestic access location and the client's default timeouts.
     */
    public FiscalisationHelper(SigningHelper signingHelper) throws UserShowingException {
        this(signingHelper, ClientAccessLocation.DOMESTIC);
    }

    public FiscalisationHelper(SigningHelper signingHelper, ClientAccessLocation clientAccessLocation) throws UserShowingException {
        this(signingHelper, clientAccessLocation, FiscalServiceClient.DEFAULT_CONNECT_TIMEOUT,
                FiscalServiceClient.DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * The staging flag and the JSSE key manager factory both come from the signing helper, so it
     * alone decides which environment is called and which keys the client uses.
     */
    public FiscalisationHelper(SigningHelper signingHelper, ClientAccessLocation clientAccessLocation, int connectTimeout, int socketTimeout) throws UserShowingException {
        this.signingHelper = signingHelper;
        serviceClient = new FiscalServiceClient(signingHelper.isStaging(), signingHelper.getKeyManagerFactory(),
                null, clientAccessLocation, connectTimeout, socketTimeout);
        // The tokenizer is built on the same signing helper, so tokens are produced and read with
        // the same key setup as the client connection.
        tokenizer = new Tokenizer(signingHelper);
    }

    public EchoResponse echo(EchoRequest echoRequest) throws IOException, KeyManagementException, NoSuchAlgorithmException, FiscalServiceException {
        return serviceClient.echo(echoRequest);
    }

    @Override
    public boolean isEnabled() {
        // Always true for this implementation.
        return true;
    }

    @Override
    public String verifyInvoice(Invoice invoice)
            throws FiscalisationException, FiscalServiceException {
        try {
            // A null foreign-operator flag counts as domestic, so the operator tax number is
            // required and validated unless the flag is exactly true.
            if(invoice.getForeignOperator() == null || !invoice.getForeignOperator()) {
                Long operatorTaxNumber = invoice.getOperatorTaxNumber();
                if (operatorTaxNumber == null) {
                    throw new UserShowingException("Izdajatelj računa mora imeti nastavljeno davčno številko.");
                }
                validateTaxNumber(operatorTaxNumber);
            }
            // Validation runs before any token is built, so an invalid operator never causes a
            // network call.
            Token token = tokenizer.generate(new InvoiceRequest(invoice));
            return getEor(token);
        } catch (KeyManagementException e) {
            throw new FiscalisationException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new FiscalisationException(e);
        } catch (IOException e) {
            throw new FiscalisationException(e);
        } catch (UserShowingException e) {
            throw new FiscalisationException(e);
        }
    }

    @Override
    public String verifySalesBookInvoice(SalesBookInvoice salesBookInvoice)
            throws FiscalisationException, FiscalServiceException {
        try {
            // Sales book invoices skip the operator tax number check that verifyInvoice performs.
            Token token = tokenizer.generate(new InvoiceRequest(salesBookInvoice));
            return getEor(token);
        } catch (KeyManagementException e) {
            throw new FiscalisationException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new FiscalisationException(e);
        } catch (IOException e) {
            throw new FiscalisationException(e);
        }
    }

    /**
     * Sends the signed invoice token, reads the response token as an InvoiceResponse, and returns
     * its EOR. If the response carries an error, it is raised instead.
     */
    private String getEor(Token token) throws IOException, NoSuchAlgorithmException, KeyManagementException, FiscalServiceException {
        Token responseToken = serviceClient.verifyInvoice(token);
        InvoiceResponse response = tokenizer.getPayload(responseToken, InvoiceResponse.class);
        // Fully qualified because a bare Error would resolve to java.lang.Error.
        si.quasara.fiscalisation.slo.data.json.Error error = response.getError();
        if(error != null) {
            // The message joins code and text with ": ", so code 1 and text "bad" give "1: bad".
            throw new FiscalServiceException(error.getCode() + ": " + error.getMessage());
        }
        return response.getEor();
    }

    @Override
    public String registerMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType)
            throws FiscalServiceException, FiscalisationException, UserShowingException {
        // Public overload that always performs the real registration.
        return registerMobileBusinessPremise(taxNumber, businessPremiseId, premiseType, false);
    }

    /**
     * With skipActualRegistration true, nothing is sent and only validation and the MD5 hash run.
     */
    public String registerMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType,
                                                boolean skipActualRegistration)
            throws FiscalServiceException, FiscalisationException, UserShowingException {
        // Checked before building the identifier so a mobile premise never carries a null type.
        validatePremiseType(premiseType);
        return registerBusinessPremise(
                getBusinessPremise(taxNumber, businessPremiseId,
                        new BusinessPremiseIdentifier(premiseType)), skipActualRegistration);
    }

    @Override
    public String closeMobileBusinessPremise(long taxNumber, String businessPremiseId, PremiseType premiseType) throws FiscalServiceException, FiscalisationException, UserShowingException {
        // Closing needs the same premise type as registration, because the returned hash includes
        // it.
        validatePremiseType(premiseType);
        return closeBusinessPremise(
                getBusinessPremise(taxNumber, businessPremiseId,
                        new BusinessPremiseIdentifier(premiseType)));
    }

    @Override
    public String registerBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address)
            throws FiscalServiceException, FiscalisationException, UserShowingException {
        return registerBusinessPremise(taxNumber, businessPremiseId, propertyId, address, false);
    }

    public String registerBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address,
                                          boolean skipActualRegistration)
            throws FiscalServiceException, FiscalisationException, UserShowingException {
        // Fixed premises are identified by a real-estate record of property id and address instead
        // of a premise type.
        return registerBusinessPremise(
                getBusinessPremise(taxNumber, businessPremiseId,
                        new BusinessPremiseIdentifier(new RealEstateBusinessPremise(propertyId, address))),
                skipActualRegistration);
    }

    @Override
    public String closeBusinessPremise(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address)
            throws FiscalServiceException, FiscalisationException, UserShowingException {
        return closeBusinessPremise(
                getBusinessPremise(taxNumber, businessPremiseId,
                        new BusinessPremiseIdentifier(new RealEstateBusinessPremise(propertyId, address))));
    }

    private String closeBusinessPremise(BusinessPremise businessPremise) throws FiscalServiceException, FiscalisationException, UserShowingException {
        // Closing is sent as a registration of the same premise marked closed, and skip is forced
        // false so a close always reaches the service.
        businessPremise.setClosed();
        return registerBusinessPremise(businessPremise, false);
    }

    private void validatePremiseType(PremiseType premiseType) throws UserShowingException {
        if(premiseType == null) {
            throw new UserShowingException("Navesti je potrebno tip mobilne enote.");
        }
    }

    private BusinessPremise getBusinessPremise(long taxNumber, String businessPremiseId,
                                               BusinessPremiseIdentifier businessPremiseIdentifier) {
        // Each premise is stamped with the current time at the moment it is built.
        return new BusinessPremise(taxNumber, businessPremiseId, businessPremiseIdentifier, new Date());
    }

    /**
     * Tax number and premise id are validated before the skip check, so invalid input is rejected
     * even when nothing is sent.
     */
    String registerBusinessPremise(BusinessPremise businessPremise, boolean skipActualRegistration)
            throws FiscalServiceException, FiscalisationException, UserShowingException {
        // Throws UserShowingException directly, unwrapped, unlike the invoice methods.
        validateTaxNumber(businessPremise.getTaxNumber());
        validateBusinessPremiseId(businessPremise.getBusinessPremiseId());
        try {
            if(!skipActualRegistration) {
                Token token = tokenizer.generate(new BusinessPremiseRequest(businessPremise));
                Token responseToken = serviceClient.registerBusinessPremise(token);
                BusinessPremiseResponse response = tokenizer.getPayload(responseToken, BusinessPremiseResponse.class);
                si.quasara.fiscalisation.slo.data.json.Error error = response.getError();
                if(error != null) {
                    throw new FiscalServiceException(error.getCode() + ": " + error.getMessage());
                }
            }
            // The hash is returned whether or not registration was skipped, so a caller can get
            // the same premise key without contacting the service.
            return getMd5Sum(businessPremise);
        } catch (NoSuchAlgorithmException e) {
            throw new FiscalisationException(e);
        } catch (KeyManagementException e) {
            throw new FiscalisationException(e);
        } catch (IOException e) {
            throw new FiscalisationException(e);
        }
    }

    /**
     * Picks the hash variant from the identifier's mobile flag, so mobile and fixed premises with
     * the same id and tax number give different hashes.
     */
    private String getMd5Sum(BusinessPremise businessPremise) {
        BusinessPremiseIdentifier premiseIdentifier = businessPremise.getBusinessPremiseIdentifier();
        long taxNumber = businessPremise.getTaxNumber();
        String businessPremiseId = businessPremise.getBusinessPremiseId();
        if(premiseIdentifier.isMobile()) {
            return getMd5Sum(taxNumber, businessPremiseId, premiseIdentifier.getPremiseType());
        }
        else {
            // For a non-mobile premise, the real-estate part must be present or this call fails
            // with a NullPointerException.
            RealEstateBusinessPremise realEstateBusinessPremise = premiseIdentifier.getRealEstateBusinessPremise();
            return getMd5Sum(taxNumber, businessPremiseId,
                    realEstateBusinessPremise.getPropertyId(),
                    realEstateBusinessPremise.getAddress());
        }
    }

    public String getMd5Sum(long taxNumber, String businessPremiseId, PremiseType premiseType) {
        // Hashes "id,taxNumber,type" as lowercase hex. For example, id "P1" and tax number
        // 12345678 give "P1,12345678," followed by the premise type's string form.
        return DigestUtils.md5Hex(businessPremiseId + "," + taxNumber + "," + premiseType);
    }

    /**
     * MD5 hashes concatenated values with "," that are: 1.business premise id, 2.tax number,
     * 3.property id cadastral number,
     * 4.property id building number,
     * 5.property id building section number,
     * 6.address street,
     * 7.address house number,
     * 8.address house numbers additional,
     * 9.address city name,
     * 10.address postal code
     */
    public String getMd5Sum(long taxNumber, String businessPremiseId, PropertyId propertyId, Address address) {
        // Field order and the "," separators must stay fixed, since any change alters every stored
        // hash. A null field, such as a missing house number addition, is concatenated as the text
        // "null" and so still affects the hash.
        return DigestUtils.md5Hex(businessPremiseId + "," + taxNumber + ","
                + propertyId.getCadastralNumber() + "," + propertyId.getBuildingNumber() + ","
                + propertyId.getBuildingSectionNumber() + "," + address.getStreet() + "," + address.getHouseNumber() + "," +
                address.getHouseNumberAdditional() + "," + address.getCity() + "," +
                address.getPostalCode());
    }

    /**
     * Validates tax number.
     *
     * @throws UserShowingException when tax number can not be validated as slo
     */
    public void validateTaxNumber(long taxNumber) throws UserShowingException {
        // A new validator is created on every call.
        new SloTaxNumberValidator().validate(taxNumber);
    }

    public void validateBusinessPremiseId(String businessPremiseId) throws UserShowingException {
        // Null and empty ids are rejected, but whitespace-only ids pass.
        if(businessPremiseId == null || businessPremiseId.isEmpty()) {
            throw new UserShowingException("Manjka oznaka poslovnega prostora.");
        }
    }

    public void validateWorkstationId(String workstationId) throws UserShowingException {
        // Same rule as the premise id: only null or empty is rejected.
        if(workstationId == null || workstationId.isEmpty()) {
            throw new UserShowingException("Manjka oznaka elektronske naprave.");
        }
    }

    @Override
    public String generateZoi(long taxNumber, InvoiceIdentifier invoiceIdentifier, Date invoiceDateTimestamp,
                              BigDecimal invoiceAmount) {
        // Takes the premise id, workstation id and numeric invoice number from the identifier and
        // delegates to the explicit overload.
        return generateZoi(taxNumber, invoiceIdentifier.getBusinessPremiseId(), invoiceIdentifier.getWorkstationId(),
                invoiceDateTimestamp, invoiceIdentifier.getInvoiceNumberAsLong(), invoiceAmount);
    }

    /**
     * Generates ZOI (Zaščitna Oznaka Izdajatelja) from:
     * <ul>
     * <li>tax number of the taxpayer</li>
     * <li>business premise id</li>
     * <li>workstation id</li>
     * <li>invoice number</li>
     * <li>invoice timestamp</li>
     * <li>invoice amount</li>
     * </ul>
     *
     * @param taxNumber            the taxpayer
     * @param businessPremiseId    the business premise
     * @param workstationId        the workstationId
     * @param invoiceDateTimestamp the time when sale is concluded
     * @param invoiceNumber        the invoice number as you define it
     * @param invoiceAmount        the total amount of how much the invoice is worth
     * @return ZOI code
     */
    public String generateZoi(long taxNumber, String businessPremiseId, String workstationId, Date invoiceDateTimestamp,
                              long invoiceNumber, BigDecimal invoiceAmount) {
        // A new generator is created per call, holding the issuer fields and the signing helper
        // for the signature over the invoice values.
        ZoiGenerator zoiGenerator = new ZoiGenerator(taxNumber, businessPremiseId, workstationId, signingHelper);
        return zoiGenerator.generate(invoiceDateTimestamp, invoiceNumber, invoiceAmount);
    }

    @Override
    public QrCode generateQrCode(long taxNumber, String zoi, Date invoiceDateTimestamp) {
        // The QR value combines the ZOI, the tax number and the invoice timestamp, and QrCode only
        // wraps the resulting string.
        String value = new QrCodeValueGenerator(zoi, taxNumber, invoiceDateTimestamp).generate();
        return new QrCode(value);
    }
}
