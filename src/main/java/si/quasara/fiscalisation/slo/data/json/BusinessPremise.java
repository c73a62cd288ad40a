/*
 * Serializable description of a business premise, built from a tax number, a premise ID, an
 * identifier and a validity timestamp. It always carries a single fixed software supplier. It can
 * be flagged as closed through setClosed, and nulls are left out of the JSON.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BusinessPremise {

    /**
     * The tax number written into the single SoftwareSupplier entry of every instance.
     */
    public static final long QUASARA_TAX_NUMBER = 10637346L;

    @JsonProperty("TaxNumber")
    private long taxNumber;

    @JsonProperty("BusinessPremiseID")
    private String businessPremiseId;

    @JsonProperty("BPIdentifier")
    private BusinessPremiseIdentifier businessPremiseIdentifier;

    /**
     * Read and written as yyyy-MM-dd'T'HH:mm:ss text by the custom date-time serializer pair.
     */
    @JsonProperty("ValidityDate")
    @JsonDeserialize(using = CustomDateTimeDeserializer.class)
    @JsonSerialize(using = CustomDateTimeSerializer.class)
    private Date validityDate;

    /**
     * Stays null, and so is left out of the JSON, until setClosed stores Z.
     */
    @JsonProperty("ClosingTag")
    private ClosingTag closingTag;

    @JsonProperty("SoftwareSupplier")
    private List<SoftwareSupplier> softwareSuppliers = Collections.singletonList(new SoftwareSupplier(QUASARA_TAX_NUMBER));

    @JsonProperty("SpecialNotes")
    private String specialNotes;

    public BusinessPremise(
            long taxNumber,
            String businessPremiseId,
            BusinessPremiseIdentifier businessPremiseIdentifier,
            Date validityDate
    ) {
        this.taxNumber = taxNumber;
        this.businessPremiseId = businessPremiseId;
        this.businessPremiseIdentifier = businessPremiseIdentifier;
        this.validityDate = validityDate;
    }

    public long getTaxNumber() {
        return taxNumber;
    }

    public String getBusinessPremiseId() {
        return businessPremiseId;
    }

    public BusinessPremiseIdentifier getBusinessPremiseIdentifier() {
        return businessPremiseIdentifier;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public void setSpecialNotes(String specialNotes) {
        this.specialNotes = specialNotes;
    }

    public Date getValidityDate() {
        return validityDate;
    }

    /**
     * Closing cannot be undone through this class, because no method resets the tag to null.
     */
    public void setClosed() {
        closingTag = ClosingTag.Z;
    }

}
