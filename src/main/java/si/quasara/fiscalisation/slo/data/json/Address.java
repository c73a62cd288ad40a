/*
 * Postal address value that serializes its fields under capitalised JSON keys and leaves out null
 * ones. An empty additional house number is stored as null, so it disappears from the JSON, while
 * its getter still gives callers a string.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Address {

    @JsonProperty("Street")
    private String street;

    @JsonProperty("HouseNumber")
    private String houseNumber;

    @JsonProperty("HouseNumberAdditional")
    private String houseNumberAdditional;

    @JsonProperty("Community")
    private String community;

    @JsonProperty("City")
    private String city;

    @JsonProperty("PostalCode")
    private String postalCode;

    public Address(String street, String houseNumber, String houseNumberAdditional, String community, String city, String postalCode) {

        this.street = street;
        this.houseNumber = houseNumber;
        // Both null and "" become null here, so NON_NULL omits HouseNumberAdditional. For example,
        // passing "" yields no key in the JSON.
        this.houseNumberAdditional = houseNumberAdditional == null || houseNumberAdditional.isEmpty() ? null : houseNumberAdditional;
        this.community = community;
        this.city = city;
        this.postalCode = postalCode;

    }

    public String getStreet() {
        return street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getHouseNumberAdditional() {
        // The stored null is turned back into "", so callers see "" whether the value was null or
        // empty.
        return houseNumberAdditional == null ? "" : houseNumberAdditional;
    }

    public String getCommunity() {
        return community;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
