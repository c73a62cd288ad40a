/*
 * Holds the service's answer to a premise request, filled by Jackson straight into the Header and
 * Error fields; getError returns null when the answer has no Error property.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("BusinessPremiseResponse")
public class BusinessPremiseResponse {

    @JsonProperty("Header")
    private Header header;

    @JsonProperty("Error")
    private Error error;

    public Error getError() {
        return error;
    }
}
