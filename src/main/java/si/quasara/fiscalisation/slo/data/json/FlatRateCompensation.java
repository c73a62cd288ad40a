/*
 * Flat-rate compensation line made of a rate, a taxable amount and a compensation amount, each
 * written through RoundingBigDecimalSerializer.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;

/**
 * This class has no class-level NON_NULL rule. Instead, each field carries include NON_NULL in its
 * own annotation.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlatRateCompensation {

    @JsonSerialize(using = RoundingBigDecimalSerializer.class, include = JsonSerialize.Inclusion.NON_NULL)
    @JsonProperty("FlatRateRate")
    private BigDecimal taxRate;

    @JsonSerialize(using = RoundingBigDecimalSerializer.class, include = JsonSerialize.Inclusion.NON_NULL)
    @JsonProperty("FlatRateTaxableAmount")
    private BigDecimal netAmount;

    @JsonSerialize(using = RoundingBigDecimalSerializer.class, include = JsonSerialize.Inclusion.NON_NULL)
    @JsonProperty("FlatRateAmount")
    private BigDecimal taxAmount;

    /**
     * Any argument may be null, and the matching key is then left out.
     */
    public FlatRateCompensation(BigDecimal taxRate, BigDecimal netAmount, BigDecimal taxAmount) {

        this.taxRate = taxRate;
        this.netAmount = netAmount;
        this.taxAmount = taxAmount;

    }

}
