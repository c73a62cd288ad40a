/*
 * Stand-in of the tax authority's fiscal service, which can't be reached from here: HTTPS that asks for the
 * client's certificate, JWS tokens in and out. The tests start it in-process; its main starts it on its own.
 * It uses the keys that stubs/make-certificates.sh makes in target/certs.
 */
package fiscalservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public class FiscalServiceStub {

    public static final int DEFAULT_PORT = 9002;

    private static final String CERTIFICATES = "target/certs/";

    private static final char[] PASSWORD = "test1234".toCharArray();

    private static final String URI = "/v1/cash_registers";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** The taxpayer's tax number stands in the certificate's subject as an OU of eight digits. */
    private static final Pattern OWNER_TAX_NUMBER = Pattern.compile("OU=(\\d{8})(,|$)");

    private static final String[] PREMISE_FIELDS = {"TaxNumber", "BusinessPremiseID", "BPIdentifier", "ValidityDate",
            "SoftwareSupplier"};

    private static final String[] INVOICE_FIELDS = {"TaxNumber", "IssueDateTime", "NumberingStructure",
            "InvoiceIdentifier", "InvoiceAmount", "PaymentAmount", "TaxesPerSeller", "ProtectedID"};

    private static final String[] SALES_BOOK_FIELDS = {"TaxNumber", "IssueDate", "SalesBookIdentifier",
            "BusinessPremiseID", "InvoiceAmount", "PaymentAmount", "TaxesPerSeller"};

    private final ObjectMapper mapper = new ObjectMapper();

    private final HttpsServer server;

    private final PrivateKey signingKey;

    private FiscalServiceStub(int port, String keyStoreFile) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(CERTIFICATES + keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        signingKey = (PrivateKey) keyStore.getKey("server", PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, PASSWORD);
        // the test CA, stored beside the server key, is the one issuer of client certificates trusted
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
                sslParameters.setNeedClientAuth(true);
                params.setSSLParameters(sslParameters);
            }
        });
        server.createContext(URI + "/echo", exchange -> serve(exchange, null));
        server.createContext(URI + "/invoices/register", exchange -> serve(exchange, "BusinessPremise"));
        server.createContext(URI + "/invoices", exchange -> serve(exchange, "Invoice"));
        server.start();
    }

    public static FiscalServiceStub start(int port) throws IOException, GeneralSecurityException {
        return start(port, "server.p12");
    }

    /** Starts it with the TLS key of the given store in target/certs: server.p12, untrusted.p12 or other-host.p12. */
    public static FiscalServiceStub start(int port, String keyStoreFile) throws IOException, GeneralSecurityException {
        return new FiscalServiceStub(port, keyStoreFile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Fiscal-service stand-in listening on https://127.0.0.1:" + port + URI);
    }

    /**
     * Answers a request of the given kind (BusinessPremise, Invoice, or null for the echo); a body that is
     * no such request gets HTTP 400.
     */
    private void serve(HttpExchange exchange, String kind) throws IOException {
        int status = 200;
        byte[] body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("Only POST is served");
            }
            JsonNode request = mapper.readTree(exchange.getRequestBody());
            Object answer = kind == null ? echo(request) : answer(request, kind, (HttpsExchange) exchange);
            body = mapper.writeValueAsBytes(answer);
        } catch (IllegalArgumentException | IOException | GeneralSecurityException e) {
            status = e instanceof GeneralSecurityException ? 500 : 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private ObjectNode echo(JsonNode request) {
        JsonNode text = request.path("EchoRequest");
        if (!text.isTextual()) {
            throw new IllegalArgumentException("No EchoRequest text");
        }
        return mapper.createObjectNode().put("EchoResponse", text.asText());
    }

    private ObjectNode answer(JsonNode body, String kind, HttpsExchange exchange)
            throws IOException, GeneralSecurityException {
        String[] parts = body.path("token").asText().split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("No JWS token");
        }
        String requestName = kind.equals("BusinessPremise") ? "BusinessPremiseRequest" : "InvoiceRequest";
        JsonNode request = mapper.readTree(Base64.getUrlDecoder().decode(parts[1])).get(requestName);
        if (request == null) {
            throw new IllegalArgumentException("No " + requestName);
        }
        X509Certificate client = (X509Certificate) exchange.getSSLSession().getPeerCertificates()[0];

        String responseName = kind + "Response";
        ObjectNode response = mapper.createObjectNode();
        response.putObject("Header")
                .put("MessageID", UUID.randomUUID().toString())
                .put("DateTime", LocalDateTime.now().format(DATE_TIME))
                .put("MessageIDRef", request.path("Header").path("MessageID").asText());
        String[] error = check(parts, client, request, kind);
        if (error != null) {
            response.putObject("Error").put("ErrorCode", error[0]).put("ErrorMessage", error[1]);
        } else if (kind.equals("Invoice")) {
            response.put("UniqueInvoiceID", UUID.randomUUID().toString());
        }
        ObjectNode wrapped = mapper.createObjectNode();
        wrapped.set(responseName, response);
        return mapper.createObjectNode().put("token", sign(wrapped));
    }

    /**
     * @return the error code and message, or null when the request passes
     */
    private String[] check(String[] parts, X509Certificate client, JsonNode request, String kind)
            throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(client.getPublicKey());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
            return new String[]{"S001", "Podpis sporočila ni veljaven."};
        }
        // Beyond the signature, this stub checks only that the header and a few named fields are
        // present and that TaxNumber matches the certificate's OU; the real service also validates
        // the values and structure of the whole message.
        boolean salesBook = request.has("SalesBookInvoice");
        JsonNode document = request.path(salesBook ? "SalesBookInvoice" : kind);
        String missing = missing(request.path("Header"), "MessageID", "DateTime");
        if (missing == null) {
            missing = missing(document, salesBook ? SALES_BOOK_FIELDS
                    : kind.equals("Invoice") ? INVOICE_FIELDS : PREMISE_FIELDS);
        }
        if (missing != null) {
            return new String[]{"S002", "Manjka podatek " + missing + "."};
        }
        Matcher owner = OWNER_TAX_NUMBER.matcher(client.getSubjectX500Principal().getName());
        String taxNumber = document.get("TaxNumber").asText();
        if (!owner.find() || !owner.group(1).equals(taxNumber)) {
            return new String[]{"S003", "Davčna številka " + taxNumber + " ni davčna številka imetnika potrdila."};
        }
        return null;
    }

    private static String missing(JsonNode node, String... fields) {
        for (String field : fields) {
            if (!node.hasNonNull(field)) {
                return field;
            }
        }
        return null;
    }

    private String sign(JsonNode payload) throws IOException, GeneralSecurityException {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String header = base64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JOSE\"}".getBytes(StandardCharsets.UTF_8));
        String data = header + "." + base64.encodeToString(mapper.writeValueAsBytes(payload));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKey);
        signature.update(data.getBytes(StandardCharsets.US_ASCII));
        return data + "." + base64.encodeToString(signature.sign());
    }
}
