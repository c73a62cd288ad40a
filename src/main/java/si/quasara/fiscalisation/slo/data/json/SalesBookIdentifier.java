/*
 * Carries the InvoiceNumber, SetNumber and SerialNumber strings that identify an invoice in the
 * sales book.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
public class SalesBookIdentifier {

        @JsonProperty("InvoiceNumber")
        private String invoiceNumber;

        @JsonProperty("SetNumber")
        private String setNumber;

        @JsonProperty("SerialNumber")
        private String serialNumber;

        /**
         * The class has no getters, so these values are read back only through Jackson's field
         * access; nulls are kept and, under default mapper settings, serialized as JSON null.
         */
        public SalesBookIdentifier(String invoiceNumber, String setNumber, String serialNumber) {
                this.invoiceNumber = invoiceNumber;
                this.setNumber = setNumber;
                this.serialNumber = serialNumber;
        }
}
