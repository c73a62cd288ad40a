/*
 * Writes a Date as a JSON string in the pattern a subclass returns from getDateFormat.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractCustomDateSerializer extends JsonSerializer<Date> {

    abstract SimpleDateFormat getDateFormat();

    @Override
    public void serialize(Date value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // Cloning gives each call its own formatter, so concurrent serializations never share the
        // static SimpleDateFormat's mutable state.
        jsonGenerator.writeString(((SimpleDateFormat) getDateFormat().clone()).format(value));
    }

}
