/*
 * Picks the host and port of the cash-register service from the client access location and the
 * staging flag. It then builds an HTTPS URL whose host part is the resolved IP rather than the
 * hostname. getUrl combines getHostname and getPort and asks ServiceIpProvider for the address. It
 * can therefore throw UnknownHostException and shares that provider's process-wide cache.
 */
package si.quasara.fiscalisation.slo;

import java.net.UnknownHostException;

public class ServiceUrlProvider
{
    private static final int DEV_PORT = 9002;

    private static final int PORT = 9003;

    private static final String URI = "/v1/cash_registers";

    public static final String FURS_HOSTNAME = "blagajne.fu.gov.si";

    public static final String FURS_DEV_HOSTNAME = "blagajne-test.fu.gov.si";

    public static final String QUASARA_PROXY_HOSTNAME = "fiscal-proxy.example";

    public static final String MNZ_FURS_HOSTNAME = "blagajne.fu.sigov.si";

    private final ClientAccessLocation location;

    private final boolean staging;

    public ServiceUrlProvider(final ClientAccessLocation location, final boolean staging)
    {
        this.location = location;
        this.staging = staging;
    }

    public String getUrl() throws UnknownHostException
    {
        return buildUrl(getHostname(), getPort());
    }

    /**
     * Only DOMESTIC looks at staging; FOREIGN and MNZ each return one fixed host. A null location
     * makes the switch throw NullPointerException.
     */
    public String getHostname()
    {
        switch (location)
        {
            case DOMESTIC:
                return staging ? FURS_DEV_HOSTNAME : FURS_HOSTNAME;
            case FOREIGN:
                return QUASARA_PROXY_HOSTNAME;
            case MNZ:
                return MNZ_FURS_HOSTNAME;
            default:
                throw new RuntimeException("Unknown client access location " + location);
        }
    }

    public int getPort()
    {
        // MNZ always gets port 9003, whatever the staging flag; for example, DOMESTIC with staging
        // true yields 9002 and with staging false yields 9003.
        if (location == ClientAccessLocation.MNZ)
        {
            return PORT;
        }
        return staging ? DEV_PORT : PORT;
    }

    private String buildUrl(final String hostname, final int port) throws UnknownHostException
    {
        return "https://" + ServiceIpProvider.getInstance().getIp(hostname) + ":" + port + URI;
    }
}
