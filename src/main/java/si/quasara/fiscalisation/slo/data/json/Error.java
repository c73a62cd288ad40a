/*
 * Jackson fills code and message straight from ErrorCode and ErrorMessage, ignoring other
 * properties; FiscalServiceTest expects the resulting exception message as the code, a colon and
 * the text, such as S003 followed by its message.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error reported by the fiscal service in place of the expected answer.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Error {

    @JsonProperty("ErrorCode")
    private String code;

    @JsonProperty("ErrorMessage")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
