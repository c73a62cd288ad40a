/*
 * Computes a ZOI for an invoice. It concatenates the tax number, the timestamp as dd.MM.yyyy
 * HH:mm:ss, the invoice number, the business premise id, the workstation id and the total as a
 * plain string. It then signs that text with the SigningHelper and returns the MD5 hex digest of
 * the signature. SHA256withRSA signing is deterministic, so the same inputs and key always give
 * the same 32-character hex string.
 */
package si.quasara.fiscalisation.slo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

class ZoiGenerator
{
    /**
     * Cloned in prepareData before each use because SimpleDateFormat keeps internal state and is
     * not thread-safe.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Davcna stevilka zavezanca
     */
    private long taxNumber;

    /**
     * Identifikator poslovnega prostora
     */
    private String businessPremiseId;

    /**
     * Identifikator blagajne
     */
    private String workstationId;

    private SigningHelper signingHelper;

    public ZoiGenerator(long taxNumber, String businessPremiseId, String workstationId, SigningHelper signingHelper)
    {
        this.taxNumber = taxNumber;
        this.businessPremiseId = businessPremiseId;
        this.workstationId = workstationId;
        this.signingHelper = signingHelper;
    }

    public String generate(Date invoiceTimestamp, Long invoiceNumber, BigDecimal invoiceTotal)
    {
        String data = prepareData(invoiceTimestamp, invoiceNumber, invoiceTotal);
        return getKey(data);
    }

    private String getKey(String data)
    {
        // MD5 of the signature bytes, so the key changes if either the data or the private key
        // changes.
        return DigestUtils.md5Hex(signingHelper.sign(data));
    }

    public String getBusinessPremiseId()
    {
        return businessPremiseId;
    }

    public String getWorkstationId()
    {
        return workstationId;
    }

    private String prepareData(Date invoiceTimestamp, Long invoiceNumber, BigDecimal invoiceTotal)
    {
        String data = String.valueOf(taxNumber);
        data += ((SimpleDateFormat) DATE_FORMAT.clone()).format(invoiceTimestamp);
        // String concatenation writes a null invoice number as the text "null".
        data += invoiceNumber;
        data += businessPremiseId;
        data += workstationId;
        // toPlainString avoids exponent notation, so 1E+2 becomes 100. Scale is kept, so 12.50 and
        // 12.5 give different data and different ZOIs.
        data += invoiceTotal.toPlainString();
        return data;
    }
}
