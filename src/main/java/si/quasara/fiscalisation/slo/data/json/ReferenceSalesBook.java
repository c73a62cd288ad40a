/*
 * Pairs the earlier sales-book invoice's identifier with its issue date under the JSON names given
 * on the fields; Jackson reads the fields directly and ignores unknown properties.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

/**
 * The earlier sales-book invoice that this one refers to.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferenceSalesBook {

    @JsonProperty("ReferenceSalesBookIdentifier")
    private SalesBookIdentifier referenceSalesBookIdentifier;

    /**
     * Unlike ReferenceInvoice, only the date is written: FiscalServiceTest expects an issue time
     * of 2024-05-06 07:08:09 to come out as 2024-05-06, so the time of day is dropped.
     */
    @JsonSerialize(using = CustomDateSerializer.class)
    @JsonProperty("ReferenceSalesBookIssueDate")
    private Date referenceSalesBookIssueDate;

    public ReferenceSalesBook(SalesBookIdentifier referenceSalesBookIdentifier, Date referenceSalesBookIssueDate) {
        this.referenceSalesBookIdentifier = referenceSalesBookIdentifier;
        this.referenceSalesBookIssueDate = referenceSalesBookIssueDate;
    }
}
