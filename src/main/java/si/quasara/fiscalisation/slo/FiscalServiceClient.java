/*
 * Sends JSON requests to the FURS fiscal service over HTTPS with Apache HttpClient and reads the
 * replies back into objects with Jackson. Each public call goes through post, which serialises the
 * request, builds a fresh HTTP client, rejects any status other than 200 and buffers the whole
 * body in memory before it is parsed. The client's TLS setup combines the caller's
 * KeyManagerFactory with a trust manager that checks certificate dates before deferring to the JVM
 * default trust store, and with a hostname verifier that matches against ServiceUrlProvider's
 * hostname. One ServiceUrlProvider, built in the constructor, supplies the base URL, port and
 * hostname.
 */
package si.quasara.fiscalisation.slo;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import si.quasara.fiscalisation.slo.data.json.EchoRequest;
import si.quasara.fiscalisation.slo.data.json.EchoResponse;
import si.quasara.fiscalisation.slo.data.json.Token;

/**
 * Client for calling FURS fiscal service using the JSON data format.
 */
@SuppressWarnings("deprecation")
class FiscalServiceClient {

    /**
     * REST paths appended to the base URL; registerBusinessPremise and verifyInvoice both run
     * through process and differ only in which of these they use.
     */
    private static final String ECHO_REST_URI = "/echo";
    private static final String REGISTER_BUSINESS_PREMISE_REST_URI = "/invoices/register";
    private static final String VERIFY_INVOICE_REST_URI = "/invoices";
    /**
     * Timeouts in milliseconds, 3 s to connect and 5 s waiting for data; getHttpClient applies
     * whatever values the constructor received.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 3_000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 5_000;
    private static final String PROTOCOL = "https";
    public static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    /**
     * Any other status makes post throw FiscalServiceException carrying only the code, without
     * reading the body.
     */
    public static final int OK_STATUS_CODE = 200;
    /**
     * Source of the client certificate and private key presented during the TLS handshake; its key
     * managers are fetched each time a client is built.
     */
    private KeyManagerFactory keyManagerFactory;
    private String sslTrustStore;
    private final ServiceUrlProvider serviceUrlProvider;
    private ClientAccessLocation clientAccessLocation;
    private int connectTimeout;
    private int socketTimeout;
    private ObjectMapper mapper;
    /**
     * Formats the timestamps that prefix console log lines, to the millisecond and in the JVM's
     * default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    public FiscalServiceClient(boolean staging, KeyManagerFactory keyManagerFactory, String sslTrustStore, ClientAccessLocation clientAccessLocation, int connectTimeout, int socketTimeout) {
        this.keyManagerFactory = keyManagerFactory;
        this.sslTrustStore = sslTrustStore;
        this.clientAccessLocation = clientAccessLocation;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        // Built once from the access location and staging flag, it then supplies the base URL, the
        // port for the https scheme and the hostname checked against the server certificate.
        serviceUrlProvider = new ServiceUrlProvider(clientAccessLocation, staging);
        mapper = new ObjectMapper();
    }

    /**
     * Verifies connection to web service server.
     *
     * @param echoRequest request containing sample message
     * @return instance of EchoResponse
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws FiscalServiceException
     */
    public EchoResponse echo(EchoRequest echoRequest) throws IOException, NoSuchAlgorithmException, KeyManagementException, FiscalServiceException {
        // post returns the buffered body, which Jackson reads straight into EchoResponse; unlike
        // process, a malformed reply is not wrapped in ParsingException and surfaces as Jackson's
        // own IOException subtype.
        return mapper.readValue(post(ECHO_REST_URI, echoRequest), EchoResponse.class);
    }

    public Token registerBusinessPremise(Token token) throws IOException, NoSuchAlgorithmException, KeyManagementException, FiscalServiceException {
        return process(token, REGISTER_BUSINESS_PREMISE_REST_URI);
    }

    public Token verifyInvoice(Token token) throws IOException, NoSuchAlgorithmException, KeyManagementException, FiscalServiceException {
        return process(token, VERIFY_INVOICE_REST_URI);
    }

    private Token process(Token token, String restUri) throws IOException, KeyManagementException, NoSuchAlgorithmException, FiscalServiceException {
        InputStream responseInputStream = post(restUri, token);
        // The body is decoded as UTF-8 and rejoined with newlines so the exact text is available
        // for the error below; dropped carriage returns do not matter to JSON parsing.
        String response = new BufferedReader(new InputStreamReader(responseInputStream, StandardCharsets.UTF_8))
                .lines()
                .collect(Collectors.joining("\n"));
        // Only syntactically broken JSON is wrapped in ParsingException with the full response; a
        // reply that parses but does not fit Token propagates as Jackson's mapping exception.
        try {
            return mapper.readValue(response, Token.class);
        } catch (JsonParseException e) {
            throw new ParsingException("Can not parse response: " + response, e);
        }
    }

    private InputStream post(String restUri, Object json) throws IOException, NoSuchAlgorithmException, KeyManagementException, FiscalServiceException {
        // The base URL is fetched from ServiceUrlProvider on each call and the path appended, so
        // verifyInvoice posts to the base URL followed by /invoices.
        String fullUrl = getServiceUrl() + restUri;
        System.out.println(dateFormat.format(new Date()) + " URL for FURS request set to: " + fullUrl);
        HttpPost post = new HttpPost(fullUrl);
        post.setHeader("Content-Type", CONTENT_TYPE);
        String requestBody = mapper.writer().writeValueAsString(json);

        // Encoding the entity as UTF-8 matches the charset declared in CONTENT_TYPE.
        post.setEntity(new StringEntity(requestBody, StandardCharsets.UTF_8));
        System.out.println(dateFormat.format(new Date()) + "FiscalServiceClient request body: " + requestBody);
        System.out.println(dateFormat.format(new Date()) + " posting to " + fullUrl);
        HttpResponse response = getHttpClient().execute(post);
        System.out.println(dateFormat.format(new Date()) + " got response");
        if (response.getStatusLine().getStatusCode() != OK_STATUS_CODE) {
            throw new FiscalServiceException("FURSov streznik je vrnil napako tipa: " + response.getStatusLine().getStatusCode());
        }
        // The entity is read fully into memory so it can be logged and then returned as a
        // ByteArrayInputStream for Jackson to parse.
        byte[] bytes = EntityUtils.toByteArray(response.getEntity());
        System.out.println(dateFormat.format(new Date()) + " FiscalServiceClient response:     " + new String(bytes));
        return new ByteArrayInputStream(bytes);
    }

    private DefaultHttpClient getHttpClient() throws NoSuchAlgorithmException, KeyManagementException {
        System.out.println(dateFormat.format(new Date()) + " creating http client");
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Legacy HttpClient parameter keys for connect and read timeouts in milliseconds; a value
        // of 0 means wait indefinitely.
        params.setParameter("http.connection.timeout", connectTimeout);
        params.setParameter("http.socket.timeout", socketTimeout);

        // The TLS protocol name comes from TlsVersionProvider; getInstance throws
        // NoSuchAlgorithmException if the JVM has no implementation for it.
        SSLContext sc = SSLContext.getInstance(TlsVersionProvider.getInstance().getVersion());
        sc.init(keyManagerFactory.getKeyManagers(), getTrustManagers(), new SecureRandom());
        // Registering this factory for https on the provider's port makes HttpClient use this SSL
        // context and ServiceHostnameVerifier for the service URL.
        SSLSocketFactory socketFactory = new SSLSocketFactory(sc, new ServiceHostnameVerifier());
        Scheme sch = new Scheme(PROTOCOL, getServicePort(), socketFactory);
        client.getConnectionManager().getSchemeRegistry().register(sch);
        System.out.println(dateFormat.format(new Date()) + " http client created");
        return client;
    }

    /**
     * Returns one trust manager whose server check first rejects any certificate in the chain
     * outside its validity period at the current time, then passes the chain to the JVM's default
     * X509 trust manager.
     */
    private TrustManager[] getTrustManagers() {
        return new TrustManager[]{
                new X509TrustManager() {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    @Override
                    public void checkClientTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(
                            java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {

                        try {
                            for (X509Certificate x509Certificate : certs) {
                                x509Certificate.checkValidity();
                            }
                            // The chain must lead to a CA in the JVM's trust store (javax.net.ssl.trustStore).
                            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                            // A null KeyStore initialises the factory with the default trust
                            // material; its first manager is cast to X509TrustManager to run the
                            // standard chain check.
                            trustManagerFactory.init((KeyStore) null);
                            ((X509TrustManager) trustManagerFactory.getTrustManagers()[0]).checkServerTrusted(certs, authType);
                        } catch (Exception e) {
                            // Either failure, bad dates or an untrusted chain, becomes a
                            // CertificateException with the same fixed message, which ends the TLS
                            // handshake.
                            throw new CertificateException("Certificate not valid or trusted.");
                        }

                    }
                }
        };
    }

    private String getServiceUrl() throws UnknownHostException {
        return serviceUrlProvider.getUrl();
    }

    private int getServicePort() {
        return serviceUrlProvider.getPort();
    }

    /**
     * The URL holds the service's IP address, so the certificate is checked against the service's hostname.
     */
    private class ServiceHostnameVerifier implements X509HostnameVerifier {

        /**
         * Every overload ignores the host argument HttpClient passes and checks strictly against
         * ServiceUrlProvider's hostname, where a wildcard covers only one label.
         */
        public void verify(String host, SSLSocket ssl) throws IOException {
            SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(serviceUrlProvider.getHostname(), ssl);
        }

        public void verify(String host, X509Certificate cert) throws SSLException {
            SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(serviceUrlProvider.getHostname(), cert);
        }

        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(serviceUrlProvider.getHostname(), cns, subjectAlts);
        }

        /**
         * This overload reports a mismatch by returning false, while the others throw an
         * exception.
         */
        public boolean verify(String hostname, SSLSession sslSession) {
            return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(serviceUrlProvider.getHostname(), sslSession);
        }

    }
}
