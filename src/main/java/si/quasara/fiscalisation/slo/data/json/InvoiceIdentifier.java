/*
 * Identifies an invoice by premise ID, device ID and invoice number, all kept as strings exactly
 * as given.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvoiceIdentifier {

    @JsonProperty("BusinessPremiseID")
    private String businessPremiseId;

    @JsonProperty("ElectronicDeviceID")
    private String workstationId;

    @JsonProperty("InvoiceNumber")
    private String invoiceNumber;

    public InvoiceIdentifier(String businessPremiseId, String workstationId, String invoiceNumber) {
        this.businessPremiseId = businessPremiseId;
        this.workstationId = workstationId;
        this.invoiceNumber = invoiceNumber;
    }

    public String getBusinessPremiseId() {
        return businessPremiseId;
    }

    public String getWorkstationId() {
        return workstationId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * Parses the string on each call. For example, "0042" gives 42, while null or text that is not
     * a number throws NumberFormatException.
     */
    public long getInvoiceNumberAsLong() {
        return Long.parseLong(invoiceNumber);
    }
}
