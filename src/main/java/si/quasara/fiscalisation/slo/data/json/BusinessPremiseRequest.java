/*
 * Wraps one business premise with a message header as a JSON body marked as a JwsPayload; Jackson
 * reads the private fields directly, skips null ones on writing and ignores unknown properties on
 * reading.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.UUID;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonRootName("BusinessPremiseRequest")
public class BusinessPremiseRequest implements JwsPayload {

    /**
     * The header is created with each request object, so every new request carries its own random
     * UUID and its creation time, not the time it is sent.
     */
    @JsonProperty("Header")
    private Header header = new Header(UUID.randomUUID().toString(), new Date());

    @JsonProperty("BusinessPremise")
    private BusinessPremise businessPremise;

    public BusinessPremiseRequest(BusinessPremise businessPremise) {
        this.businessPremise = businessPremise;
    }
}
