/*
 * Holds one process-wide TLS protocol name through a lazily created single instance. It starts at
 * TLSv1, can be switched to TLSv1.2 and back, and getVersion returns whichever was set last.
 */
package si.quasara.fiscalisation.slo;

public class TlsVersionProvider
{
    private static final String VERSION_1_0 = "TLSv1";

    private static final String VERSION_1_2 = "TLSv1.2";

    /**
     * Shared mutable state: a switch by any caller changes what every later getVersion returns.
     */
    private String currentVersion = VERSION_1_0;

    private static TlsVersionProvider instance;

    private TlsVersionProvider()
    {
    }

    public static TlsVersionProvider getInstance()
    {
        if (instance == null)
        {
            instance = new TlsVersionProvider();
        }
        return instance;
    }

    public String getVersion()
    {
        return currentVersion;
    }

    public void setToOldVersion()
    {
        this.currentVersion = VERSION_1_0;
    }

    public void setToNewVersion()
    {
        this.currentVersion = VERSION_1_2;
    }
}
