/*
 * Converts a JSON string token into a Date using a pattern that each subclass supplies through
 * getDateFormat, so the subclasses only choose the pattern.
 */
package si.quasara.fiscalisation.slo.data.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractCustomDateDeserializer extends JsonDeserializer<Date> {

    abstract SimpleDateFormat getDateFormat();

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        try {
            // The shared format is cloned on every call because SimpleDateFormat keeps mutable
            // parsing state, and the subclasses hand out one static instance to all callers.
            return ((SimpleDateFormat) getDateFormat().clone()).parse(jsonParser.getText());
        } catch (ParseException e) {
            // Text that does not match the pattern comes out as an unchecked RuntimeException
            // wrapping the ParseException.
            throw new RuntimeException(e);
        }
    }

}
