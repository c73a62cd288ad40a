/*
 * Request payload that wraps either a regular invoice or a sales-book invoice under a freshly
 * generated header. The constructor not used leaves its field null, so only one body key is
 * written.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.UUID;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonRootName("InvoiceRequest")
public class InvoiceRequest implements JwsPayload {

    @JsonProperty("Header")
    private Header header = new Header(UUID.randomUUID().toString(), new Date());

    @JsonProperty("Invoice")
    private Invoice invoice;

    @JsonProperty("SalesBookInvoice")
    private SalesBookInvoice salesBookInvoice;

    /**
     * salesBookInvoice stays null and is omitted from the JSON.
     */
    public InvoiceRequest(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * invoice stays null and is omitted from the JSON.
     */
    public InvoiceRequest(SalesBookInvoice salesBookInvoice) {
        this.salesBookInvoice = salesBookInvoice;
    }

}
