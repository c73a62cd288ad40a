/*
 * Holds the answer to an invoice verification, filled by Jackson straight into the header, the EOR
 * and the error, with unknown properties ignored. Either getter returns null when that property is
 * missing; the tests expect a returned EOR to read back unchanged as a UUID.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("InvoiceResponse")
public class InvoiceResponse {

    @JsonProperty("Header")
    private Header header;

    /**
     * The EOR, the invoice's unique identifier given by the fiscal service.
     */
    @JsonProperty("UniqueInvoiceID")
    private String eor;

    @JsonProperty("Error")
    private Error error;

    public String getEor() {
        return eor;
    }

    public Error getError() {
        return error;
    }
}
