/*
 * Holds the fields shared by invoice payloads and maps them to capitalised JSON keys. Amounts are
 * written through RoundingBigDecimalSerializer. Optional lists stay null until they are set, so
 * the class-level NON_NULL rule leaves them out.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Jackson reads and writes the private fields directly and ignores getters and setters, so the
 * setters below only serve Java callers.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class AbstractInvoice {

    @JsonProperty("TaxNumber")
    private long taxNumber;

    @JsonProperty("CustomerVATNumber")
    private String customerVatNumber;

    @JsonSerialize(using = RoundingBigDecimalSerializer.class)
    @JsonProperty("InvoiceAmount")
    private BigDecimal invoiceAmount;

    @JsonSerialize(using = RoundingBigDecimalSerializer.class, include = JsonSerialize.Inclusion.NON_NULL)
    @JsonProperty("ReturnsAmount")
    private BigDecimal returnsAmount;

    @JsonSerialize(using = RoundingBigDecimalSerializer.class)
    @JsonProperty("PaymentAmount")
    private BigDecimal valueForPayment;

    @JsonProperty("TaxesPerSeller")
    private List<TaxesPerSeller> taxesPerSeller = new ArrayList<>();

    @JsonProperty("ReferenceInvoice")
    private List<ReferenceInvoice> referenceInvoices;

    @JsonProperty("ReferenceSalesBook")
    private List<ReferenceSalesBook> referenceSalesBook;

    @JsonProperty("SpecialNotes")
    private String specialNotes;

    /**
     * Needed by subclasses' no-argument constructors, which leave every field at its default.
     */
    public AbstractInvoice() {
    }

    /**
     * The payment amount starts equal to the invoice amount. For example, 100.00 gives
     * PaymentAmount 100.00, and ReturnsAmount stays null and is omitted.
     */
    public AbstractInvoice(long taxNumber, BigDecimal invoiceAmount) {

        this.taxNumber = taxNumber;
        this.invoiceAmount = invoiceAmount;
        this.valueForPayment = invoiceAmount;

    }

    /**
     * The entry is appended as given, with no null or duplicate check.
     */
    public void addTaxesPerSeller(TaxesPerSeller taxesPerSeller) {
        this.taxesPerSeller.add(taxesPerSeller);
    }

    public void addReferenceSalesBook(ReferenceSalesBook referenceSalesBook) {
        // created on first use so that an unused list stays out of the JSON
        if (this.referenceSalesBook == null) {
            this.referenceSalesBook = new ArrayList<>();
        }
        this.referenceSalesBook.add(referenceSalesBook);
    }

    public void setSpecialNotes(String specialNotes) {
        this.specialNotes = specialNotes;
    }

    public String getCustomerVatNumber() {
        return customerVatNumber;
    }

    public void setCustomerVatNumber(String customerVatNumber) {
        this.customerVatNumber = customerVatNumber;
    }

    /**
     * Replaces the whole list. Passing null removes ReferenceInvoice from the JSON.
     */
    public void setReferenceInvoices(List<ReferenceInvoice> referenceInvoices) {
        this.referenceInvoices = referenceInvoices;
    }

    /**
     * Discards any entries added before through addReferenceSalesBook. Passing null drops the key
     * again.
     */
    public void setReferenceSalesBook(List<ReferenceSalesBook> referenceSalesBook) {
        this.referenceSalesBook = referenceSalesBook;
    }

}
