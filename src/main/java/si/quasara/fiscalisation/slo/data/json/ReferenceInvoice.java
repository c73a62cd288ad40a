/*
 * Pairs the earlier invoice's identifier with its issue date and time under the JSON names given
 * on the fields; Jackson reads the fields directly and ignores unknown properties.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

/**
 * The earlier invoice that this one refers to.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferenceInvoice {

    @JsonProperty("ReferenceInvoiceIdentifier")
    private InvoiceIdentifier referenceInvoiceIdentifier;

    /**
     * The date is written with its time of day: FiscalServiceTest expects an issue time of
     * 2024-05-06 07:08:09 to come out as 2024-05-06T07:08:09.
     */
    @JsonSerialize(using = CustomDateTimeSerializer.class)
    @JsonProperty("ReferenceInvoiceIssueDateTime")
    private Date referenceInvoiceIssueDateTime;

    public ReferenceInvoice(InvoiceIdentifier referenceInvoiceIdentifier, Date referenceInvoiceIssueDateTime) {
        this.referenceInvoiceIdentifier = referenceInvoiceIdentifier;
        this.referenceInvoiceIssueDateTime = referenceInvoiceIssueDateTime;
    }
}
