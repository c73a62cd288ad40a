/*
 * Identifies a premise either by a real-estate description or by a premise type. Each constructor
 * fills exactly one of the two fields, and the null one is left out of the JSON.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The is-getter is hidden as well, so isMobile never appears as a JSON property.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BusinessPremiseIdentifier {

    @JsonProperty("RealEstateBP")
    private RealEstateBusinessPremise realEstateBusinessPremise;

    @JsonProperty("PremiseType")
    private PremiseType premiseType;

    public BusinessPremiseIdentifier(RealEstateBusinessPremise realEstateBusinessPremise) {
        this.realEstateBusinessPremise = realEstateBusinessPremise;
    }

    public BusinessPremiseIdentifier(PremiseType premiseType) {
        this.premiseType = premiseType;
    }

    public RealEstateBusinessPremise getRealEstateBusinessPremise() {
        return realEstateBusinessPremise;
    }

    public PremiseType getPremiseType() {
        return premiseType;
    }

    /**
     * Returns true exactly when the premise-type constructor was used. With a
     * RealEstateBusinessPremise, premiseType stays null and the result is false.
     */
    public boolean isMobile() {
        return premiseType != null;
    }
}
