/*
 * Header for a JWS signature, naming the signing certificate by subject, issuer and serial number.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JwsHeader {

    /**
     * The defaults RS256 and JOSE are fixed, since no constructor or setter changes them.
     */
    @JsonProperty("alg")
    private String algorithm = "RS256";

    @JsonProperty("typ")
    private String type = "JOSE";

    @JsonProperty("subject_name")
    private String subjectName;

    @JsonProperty("issuer_name")
    private String issuerName;

    /**
     * BigInteger holds certificate serial numbers too large for a long.
     */
    @JsonProperty("serial")
    private BigInteger serial;

    public JwsHeader(String subjectName, String issuerName, BigInteger serial) {
        this.subjectName = subjectName;
        this.issuerName = issuerName;
        this.serial = serial;
    }

}
