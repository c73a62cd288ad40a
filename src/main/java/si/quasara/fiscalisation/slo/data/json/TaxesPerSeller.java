/*
 * Collects one seller's tax breakdown for JSON output: the seller tax number, lists of VAT entries
 * and flat-rate compensations, and five separate amounts. The lists are built up through the add
 * methods, while the amounts are set one at a time. Null fields are omitted, and each amount is
 * written through RoundingBigDecimalSerializer. Jackson works on the fields directly, so the
 * getters and setters serve Java callers only.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class TaxesPerSeller {

        /**
         * Serialized under SellerTaxNumber even though the Java name says vendor.
         */
        @JsonProperty("SellerTaxNumber")
        private String vendorTaxNumber;

        /**
         * Stays null until the first addVatTax call, so a seller with no VAT entries produces no
         * VAT key rather than an empty array.
         */
        @JsonProperty("VAT")
        private List<VatTax> vatTaxes;

        /**
         * Created lazily by addFlatRateCompensations in the same way; with no entries there is no
         * FlatRateCompensation key.
         */
        @JsonProperty("FlatRateCompensation")
        private List<FlatRateCompensation> flatRateCompensations;

        /**
         * Each amount from here down is optional: a null one is dropped from the JSON, and a set
         * one is written by the rounding serializer.
         */
        @JsonSerialize(using = RoundingBigDecimalSerializer.class, include=JsonSerialize.Inclusion.NON_NULL)
        @JsonProperty("OtherTaxesAmount")
        private BigDecimal otherTaxesAmount;

        @JsonSerialize(using = RoundingBigDecimalSerializer.class, include=JsonSerialize.Inclusion.NON_NULL)
        @JsonProperty("ExemptVATTaxableAmount")
        private BigDecimal exemptVATTaxableAmount;

        @JsonSerialize(using = RoundingBigDecimalSerializer.class, include=JsonSerialize.Inclusion.NON_NULL)
        @JsonProperty("ReverseVATTaxableAmount")
        private BigDecimal reverseVATTaxableAmount;

        @JsonSerialize(using = RoundingBigDecimalSerializer.class, include=JsonSerialize.Inclusion.NON_NULL)
        @JsonProperty("NontaxableAmount")
        private BigDecimal nonTaxableAmount;

        @JsonSerialize(using = RoundingBigDecimalSerializer.class, include=JsonSerialize.Inclusion.NON_NULL)
        @JsonProperty("SpecialTaxRulesAmount")
        private BigDecimal specialTaxRulesAmount;

        public String getVendorTaxNumber() {
                return vendorTaxNumber;
        }

        /**
         * No format check is made; the string is written exactly as given.
         */
        public void setVendorTaxNumber(String vendorTaxNumber) {
                this.vendorTaxNumber = vendorTaxNumber;
        }

        /**
         * Appends in call order without checking for null or duplicates, so two calls with the
         * same VatTax yield two identical entries in the VAT array.
         */
        public void addVatTax(VatTax vatTax){
            if (vatTaxes==null){
                vatTaxes = new ArrayList<>();
            }
            vatTaxes.add(vatTax);
        }

    /**
     * Uses the same lazy creation as addVatTax, applied to the FlatRateCompensation list.
     */
    public void addFlatRateCompensations(FlatRateCompensation flatRateCompensation){
        if (flatRateCompensations==null){
            flatRateCompensations = new ArrayList<>();
        }
        flatRateCompensations.add(flatRateCompensation);
    }

        public BigDecimal getOtherTaxesAmount() {
                return otherTaxesAmount;
        }

        public void setOtherTaxesAmount(BigDecimal otherTaxesAmount) {
                this.otherTaxesAmount = otherTaxesAmount;
        }

        public BigDecimal getExemptVATTaxableAmount() {
                return exemptVATTaxableAmount;
        }

        public void setExemptVATTaxableAmount(BigDecimal exemptVATTaxableAmount) {
                this.exemptVATTaxableAmount = exemptVATTaxableAmount;
        }

        public BigDecimal getReverseVATTaxableAmount() {
                return reverseVATTaxableAmount;
        }

        public void setReverseVATTaxableAmount(BigDecimal reverseVATTaxableAmount) {
                this.reverseVATTaxableAmount = reverseVATTaxableAmount;
        }

        public BigDecimal getNonTaxableAmount() {
                return nonTaxableAmount;
        }

        public void setNonTaxableAmount(BigDecimal nonTaxableAmount) {
                this.nonTaxableAmount = nonTaxableAmount;
        }

        public BigDecimal getSpecialTaxRulesAmount() {
                return specialTaxRulesAmount;
        }

        public void setSpecialTaxRulesAmount(BigDecimal specialTaxRulesAmount) {
                this.specialTaxRulesAmount = specialTaxRulesAmount;
        }
}
