/*
 * IOException subtype carrying a parsing failure message and its cause.
 */
package si.quasara.fiscalisation.slo;

import java.io.IOException;

public class ParsingException extends IOException {

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }

}
