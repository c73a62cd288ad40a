/*
 * Carries the text for the echo call as the single JSON property EchoRequest; FiscalServiceTest
 * expects it back unchanged, and a null text to be refused with status 400.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EchoRequest {

    @JsonProperty("EchoRequest")
    private String echoRequest;

    public EchoRequest(String echoRequest) {
        this.echoRequest = echoRequest;
    }
}
