/*
 * Resolves hostnames to IP address strings through one lazily created shared instance, and keeps
 * each result for the life of the process. getIp checks the cache under the instance lock and
 * calls DNS only on a miss. Later calls for the same hostname therefore return the first address,
 * even if DNS changes.
 */
package si.quasara.fiscalisation.slo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class ServiceIpProvider
{
    private Map<String, String> hostnameToIpMap = new HashMap<>();

    private static ServiceIpProvider instance;

    public static ServiceIpProvider getInstance()
    {
        if (instance == null)
        {
            instance = new ServiceIpProvider();
        }
        return instance;
    }

    private ServiceIpProvider()
    {
    }

    public synchronized String getIp(String hostname) throws UnknownHostException
    {
        if (!hostnameToIpMap.containsKey(hostname))
        {
            System.out.println("Resolving IP for hostname: " + hostname);
            // If resolveIp throws, put is never reached, so nothing is cached and the next call
            // tries again.
            hostnameToIpMap.put(hostname, resolveIp(hostname));
        }
        return hostnameToIpMap.get(hostname);
    }

    private String resolveIp(String hostname) throws UnknownHostException
    {
        // getByName yields a single address; when a name has several, only that one is turned into
        // text and cached.
        InetAddress address = InetAddress.getByName(hostname);
        return address.getHostAddress();
    }
}
