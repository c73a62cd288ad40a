/*
 * Extends the shared invoice fields with issue time, numbering structure, identifier, operator
 * data, ProtectedID and a subsequent-submit flag. Construction goes through the base constructor,
 * which sets the payment amount equal to the invoice amount.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.Date;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Invoice extends AbstractInvoice {

    @JsonDeserialize(using = CustomDateTimeDeserializer.class)
    @JsonSerialize(using = CustomDateTimeSerializer.class)
    @JsonProperty("IssueDateTime")
    private Date issueDateTime;

    @JsonProperty("NumberingStructure")
    private NumberingStructure numberingStructure;

    @JsonProperty("InvoiceIdentifier")
    private InvoiceIdentifier invoiceIdentifier;

    /**
     * The boxed Long and Boolean fields can be null, and NON_NULL then omits them; primitives
     * would always be written.
     */
    @JsonProperty("OperatorTaxNumber")
    private Long operatorTaxNumber;

    /**
     * Set only through setForeignOperator, so it is omitted unless a caller sets it.
     */
    @JsonProperty("ForeignOperator")
    private Boolean foreignOperator;

    @JsonProperty("ProtectedID")
    private String zoi;

    @JsonProperty("SubsequentSubmit")
    private Boolean subsequentSubmit;

    public NumberingStructure getNumberingStructure() {
        return numberingStructure;
    }

    public Invoice() {
    }

    public Invoice(
            long taxNumber,
            Date issueDateTime,
            BigDecimal invoiceAmount,
            NumberingStructure numberingStructure,
            InvoiceIdentifier invoiceIdentifier,
            Long operatorTaxNumber,
            String zoi
    ) {
        // Delegates with subsequentSubmit set to false, so this form always writes
        // SubsequentSubmit as false rather than omitting it.
        this(taxNumber, issueDateTime, invoiceAmount, numberingStructure, invoiceIdentifier, operatorTaxNumber, zoi, false);
    }

    public Invoice(
            long taxNumber,
            Date issueDateTime,
            BigDecimal invoiceAmount,
            NumberingStructure numberingStructure,
            InvoiceIdentifier invoiceIdentifier,
            Long operatorTaxNumber,
            String zoi,
            Boolean subsequentSubmit
    ) {

        // Must come first: the base constructor sets TaxNumber and InvoiceAmount and copies the
        // amount into PaymentAmount.
        super(taxNumber, invoiceAmount);

        this.issueDateTime = issueDateTime;
        this.numberingStructure = numberingStructure;
        this.invoiceIdentifier = invoiceIdentifier;
        this.operatorTaxNumber = operatorTaxNumber;
        this.zoi = zoi;
        this.subsequentSubmit = subsequentSubmit;

    }

    public Boolean getForeignOperator() {
        return foreignOperator;
    }

    public void setForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
    }

    public Long getOperatorTaxNumber() {
        return operatorTaxNumber;
    }

}
