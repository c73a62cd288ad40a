/*
 * Describes a sales-book invoice for JSON by adding the issue date, the SalesBookIdentifier and
 * the business premise ID to the tax number and amount passed to AbstractInvoice. Null fields of
 * this class are left out of the output, and the date goes through the custom date serializer and
 * deserializer.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Invoice that is booked in the Sales book.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class SalesBookInvoice extends AbstractInvoice {

    @JsonProperty("IssueDate")
    @JsonSerialize(using = CustomDateSerializer.class)
    @JsonDeserialize(using = CustomDateDeserializer.class)
    private Date issueDate;

    @JsonProperty("SalesBookIdentifier")
    private SalesBookIdentifier salesBookIdentifier;

    @JsonProperty("BusinessPremiseID")
    private String businessPremiseId;


    /**
     * Leaves issueDate null and relies on the superclass's no-argument constructor, so IssueDate
     * is omitted when this instance is serialized.
     */
    public SalesBookInvoice(SalesBookIdentifier salesBookIdentifier, String businessPremiseId) {
        this.salesBookIdentifier = salesBookIdentifier;
        this.businessPremiseId = businessPremiseId;
    }

    public SalesBookInvoice(long taxNumber, Date issueDate, BigDecimal invoiceAmount, SalesBookIdentifier salesBookIdentifier, String businessPremiseId) {
        // The tax number and invoice amount are passed on to AbstractInvoice rather than kept in
        // this class.
        super (taxNumber,invoiceAmount);
        this.issueDate = issueDate;
        this.salesBookIdentifier = salesBookIdentifier;
        this.businessPremiseId = businessPremiseId;
    }


}
