/*
 * Serializer for timestamps in the yyyy-MM-dd'T'HH:mm:ss pattern, with no zone part; the base
 * class clones and formats.
 */
package si.quasara.fiscalisation.slo.data.json;

import java.text.SimpleDateFormat;

public class CustomDateTimeSerializer extends AbstractCustomDateSerializer {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    SimpleDateFormat getDateFormat() {
        return FORMAT;
    }

}
