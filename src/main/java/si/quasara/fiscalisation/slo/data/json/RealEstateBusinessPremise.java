/*
 * Wraps a PropertyId and an Address as the nested PropertyID and Address JSON objects of a
 * real-estate premise, with Jackson bound to the fields rather than the getters.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
public class RealEstateBusinessPremise {

        @JsonProperty("PropertyID")
        private PropertyId propertyId;

        @JsonProperty("Address")
        private Address address;

        /**
         * Neither argument is checked; this class sets no null exclusion, so under default mapper
         * settings a null one is written as a JSON null.
         */
        public RealEstateBusinessPremise(PropertyId propertyId, Address address) {
                this.propertyId = propertyId;
                this.address = address;
        }

        public PropertyId getPropertyId() {
                return propertyId;
        }

        public Address getAddress() {
                return address;
        }
}
