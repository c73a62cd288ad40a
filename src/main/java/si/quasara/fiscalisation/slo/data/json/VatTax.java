/*
 * Holds one VAT line (rate, taxable amount and tax amount) as JSON, with Jackson bound to the
 * fields.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
public class VatTax {

        @JsonProperty("TaxRate")
        private BigDecimal taxRate;

        /**
         * The Java name netAmount is serialized as TaxableAmount.
         */
        @JsonProperty("TaxableAmount")
        private BigDecimal netAmount;

        @JsonProperty("TaxAmount")
        private BigDecimal taxAmount;

        /**
         * Values are stored unchecked; the class has no getters, so its data is visible only
         * through serialization.
         */
        public VatTax(BigDecimal taxRate, BigDecimal netAmount, BigDecimal taxAmount) {
                this.taxRate = taxRate;
                this.netAmount = netAmount;
                this.taxAmount = taxAmount;
        }
}
