/*
 * Builds a technical storno special note from an order number and a timestamp.
 */
package si.quasara.fiscalisation.slo.data.json;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TechnicalStornoSpecialNotes {

    private static final String PREFIX = "S-CHSEQ#";


    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private int orderNumber;

    private Date date;

    public TechnicalStornoSpecialNotes(int orderNumber, Date date) {
        this.orderNumber = orderNumber;
        this.date = date;
    }


    public String getNote(){

        // Clones the shared formatter because SimpleDateFormat is not thread-safe; order number 3
        // yields S-CHSEQ#3DT followed by the timestamp in the JVM's default time zone.
        return PREFIX+orderNumber+"DT"+((SimpleDateFormat) DATE_FORMAT.clone()).format(date);
    }
}
