/*
 * Holds the three integer numbers that locate a property and maps them to the JSON keys
 * CadastralNumber, BuildingNumber and BuildingSectionNumber. Jackson reads and writes the private
 * fields directly, ignores the getters, and skips unknown keys when reading.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown=true)
public class PropertyId {

        @JsonProperty("CadastralNumber")
        private int cadastralNumber;

        @JsonProperty("BuildingNumber")
        private int buildingNumber;

        @JsonProperty("BuildingSectionNumber")
        private int buildingSectionNumber;

        /**
         * Values are stored as given; because the fields are primitive ints they are never null
         * and always appear in the output.
         */
        public PropertyId(int cadastralNumber, int buildingNumber, int buildingSectionNumber) {
                this.cadastralNumber = cadastralNumber;
                this.buildingNumber = buildingNumber;
                this.buildingSectionNumber = buildingSectionNumber;
        }

        public int getCadastralNumber() {
                return cadastralNumber;
        }

        public int getBuildingNumber() {
                return buildingNumber;
        }

        public int getBuildingSectionNumber() {
                return buildingSectionNumber;
        }
}
