/*
 * Wraps a CertificateExpiredException or CertificateNotYetValidException with the certificate's
 * validity window and turns it into a Slovene message for the user. The cause's type alone picks
 * the case, with expiry checked first, and getMessage throws IllegalArgumentException when the
 * cause is of neither type, so this exception must only be built around those two.
 */
package si.quasara.fiscalisation.slo;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificateValidityTimeBoundaryException extends CertificateException {

    /**
     * SimpleDateFormat keeps mutable state, so getMessage formats with a clone of this shared
     * static instance; the pattern prints day and month without leading zeros and 24-hour time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d.M.yyyy HH:mm");

    private Date validFrom;
    private Date validTo;

    public CertificateValidityTimeBoundaryException(Date validFrom, Date validTo, Exception cause) {
        super(cause);
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    @Override
    public String getMessage() {
        if (isExpired()) {
            return "Veljavnost vašega namenskega digitalnega potrdila za davčno potrjevanje je potekla "
                    + ((SimpleDateFormat) DATE_FORMAT.clone()).format(validTo) + " (veljavnost je 5 let).\n"
                    + "Izdaja računov NE BO MOGOČA.";
        }
        if (isNotValidYet()) {
            return "Namensko digitalno potrdilo še ni veljavno";
        }
        throw new IllegalArgumentException("CertificateValidityTimeBoundaryException derived from " + getCause() + " is invalid.");
    }

    public boolean isNotValidYet() {
        return getCause() instanceof CertificateNotYetValidException;
    }

    public boolean isExpired() {
        return getCause() instanceof CertificateExpiredException;
    }
}
