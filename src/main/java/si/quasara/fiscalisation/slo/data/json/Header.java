/*
 * Message header pairing a message ID with a timestamp that is written through the custom
 * date-time serializer pair.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Header {

    @JsonProperty("MessageID")
    private String messageId;

    /**
     * Written and read as yyyy-MM-dd'T'HH:mm:ss, so milliseconds are dropped on output.
     */
    @JsonDeserialize(using = CustomDateTimeDeserializer.class)
    @JsonSerialize(using = CustomDateTimeSerializer.class)
    @JsonProperty("DateTime")
    private Date dateTime;

    /**
     * Leaves both fields null, for field-based deserialization.
     */
    public Header() {
    }

    public Header(String messageId, Date dateTime) {
        this.messageId = messageId;
        this.dateTime = dateTime;
    }

}
