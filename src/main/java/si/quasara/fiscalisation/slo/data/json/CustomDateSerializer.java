/*
 * Serializer for date-only values in the yyyy-MM-dd pattern; the base class handles cloning and
 * formatting.
 */
package si.quasara.fiscalisation.slo.data.json;

import java.text.SimpleDateFormat;

public class CustomDateSerializer extends AbstractCustomDateSerializer {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    SimpleDateFormat getDateFormat() {
        return FORMAT;
    }

}
