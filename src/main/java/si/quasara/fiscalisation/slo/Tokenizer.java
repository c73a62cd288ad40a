/*
 * Builds and reads JWS-style tokens signed with the certificate held by a SigningHelper. The
 * constructor fixes a header from the certificate's subject, issuer and serial number. generate
 * serialises a payload to JSON and base64url-encodes it, encodes the header the same way, signs
 * "header.payload", and joins the three parts with dots. getPayload reverses only the middle part
 * and does not check the signature. Payload and header use mappers obtained with different flags,
 * and the payload side uses the same flag for writing and reading.
 */
package si.quasara.fiscalisation.slo;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

import si.quasara.fiscalisation.slo.data.json.JwsHeader;
import si.quasara.fiscalisation.slo.data.json.JwsPayload;
import si.quasara.fiscalisation.slo.data.json.Token;

class Tokenizer
{
    /**
     * Joins header, payload and signature; getPayload splits on the escaped regex form, because a
     * bare dot would match any character.
     */
    private static final String DELIMITER = ".";

    /**
     * Charset for the JSON bytes before encoding; public so other code can encode with the same
     * one.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private final SigningHelper signingHelper;

    /**
     * Built once per Tokenizer, so every token it creates carries the same header.
     */
    private final JwsHeader header;

    private final MapperProvider mapperProvider;

    public Tokenizer(final SigningHelper signingHelper)
    {
        this.signingHelper = signingHelper;
        X509Certificate x509Certificate = signingHelper.getX509Certificate();
        this.header = new JwsHeader(
                x509Certificate.getSubjectDN().getName(),
                x509Certificate.getIssuerDN().getName(),
                x509Certificate.getSerialNumber());
        this.mapperProvider = new MapperProvider();
    }

    public Token generate(final JwsPayload payload) throws IOException
    {
        // The payload mapper is requested with true; getPayload reads with the same flag, so both
        // directions use one configuration.
        ObjectMapper mapper = this.mapperProvider.getMapper(true);

        String payloadJson = mapper.writer().writeValueAsString(payload);

        System.out.println("payload: " + payloadJson);

        // URL-safe base64 without padding uses no dot characters, so the parts can be joined and
        // later split on the delimiter.
        String payloadPart = Base64.encodeBase64URLSafeString(payloadJson.getBytes(CHARSET));

        return createToken(payloadPart);
    }

    private Token createToken(final String payloadPart) throws IOException
    {
        String headerPart = getHeaderBase64(this.header);
        // The signature covers the exact encoded header and payload text joined by a dot, not the
        // raw JSON.
        String signature = getSignature(headerPart, payloadPart);

        return new Token(headerPart + DELIMITER + payloadPart + DELIMITER + signature);
    }

    private String getHeaderBase64(final JwsHeader header) throws IOException
    {
        // The header mapper is requested with false, unlike the payload mapper.
        ObjectMapper mapper = this.mapperProvider.getMapper(false);

        String headerJson = mapper.writer().writeValueAsString(header);

        System.out.println("header: " + headerJson);

        return Base64.encodeBase64URLSafeString(headerJson.getBytes(CHARSET));
    }

    private String getSignature(final String headerPart, final String payloadPart)
    {
        // sign is synchronized on the helper, so Tokenizers sharing one helper sign one at a time;
        // the RSA bytes are then encoded URL-safe without padding.
        return Base64.encodeBase64URLSafeString(this.signingHelper.sign(headerPart + DELIMITER + payloadPart));
    }

    public <T> T getPayload(final Token token, Class<T> valueType) throws IOException
    {
        // Expects dot-separated parts with the payload second; a token with no dot throws
        // ArrayIndexOutOfBoundsException at parts[1].
        String[] parts = token.getToken().split("\\.");

        ObjectMapper mapper = this.mapperProvider.getMapper(true);

        // decodeBase64 accepts the URL-safe alphabet used by generate, so the bytes are the
        // original UTF-8 JSON.
        return mapper.readValue(Base64.decodeBase64(parts[1]), valueType);
    }

    public static void main(final String[] args)
    {
        String header =
                "eyJhbGciOiJSUzI1NiIsInN1YmplY3RfbmFtZSI6IkNOPUlUTSBTVE9SSVRWRVxcLCDFoFBFTEEgUEVSR0FSIFMuUC4sMi41LjQuNT0jMTMwMTMxLE9VPTk5OTk5ODYyLE9VPURhdlBvdFJhY1RFU1QsTz1zdGF0ZS1pbnN0aXR1dGlvbnMsQz1TSSIsImlzc3Vlcl9uYW1lIjoiQ049VGF4IENBIFRlc3QsTz1zdGF0ZS1pbnN0aXR1dGlvbnMsQz1TSSIsInNlcmlhbCI6MjU3NTk4ODQ2OTgxMTY4NjY0N30";
        String payload =
                "ew0KICAiSW52b2ljZVJlcXVlc3QiOiB7DQogICAgIkhlYWRlciI6IHsNCiAgICAgICJNZXNzYWdlSUQiOiAiNGU2NGE5M2EtNDBmYS00YzAyLWFmYjEtNDg4NTM0Yjg1ZTRjIiwNCiAgICAgICJEYXRlVGltZSI6ICIyMDE1LTA4LTA3VDEzOjA1OjI0Ig0KICAgIH0sDQogICAgIkludm9pY2UiOiB7DQogICAgICAiVGF4TnVtYmVyIjogOTk5OTk4NjIsDQogICAgICAiSXNzdWVEYXRlVGltZSI6ICIyMDE1LTA4LTA3VDEzOjA1OjI0IiwNCiAgICAgICJOdW1iZXJpbmdTdHJ1Y3R1cmUiOiAiQiIsDQogICAgICAiSW52b2ljZUlkZW50aWZpZXIiOiB7DQogICAgICAgICJCdXNpbmVzc1ByZW1pc2VJRCI6ICJUUkdPVklOQTEiLA0KICAgICAgICAiRWxlY3Ryb25pY0RldmljZUlEIjogIkJMQUcyIiwNCiAgICAgICAgIkludm9pY2VOdW1iZXIiOiAiMTQ1Ig0KICAgICAgfSwNCiAgICAgICJJbnZvaWNlQW1vdW50IjogNjYuNzEsDQogICAgICAiUGF5bWVudEFtb3VudCI6IDEwNDcuNzYsDQogICAgICAiVGF4ZXNQZXJTZWxsZXIiOiBbew0KICAgICAgICAiVkFUIjogW3sNCiAgICAgICAgICAiVGF4UmF0ZSI6IDIyLjAwLA0KICAgICAgICAgICJUYXhhYmxlQW1vdW50IjogMjMuMTQsDQogICAgICAgICAgIlRheEFtb3VudCI6IDUuMDkNCiAgICAgICAgfSx7DQogICAgICAgICAgIlRheFJhdGUiOiA5LjUwLA0KICAgICAgICAgICJUYXhhYmxlQW1vdW50IjogMzUuMTQsDQogICAgICAgICAgIlRheEFtb3VudCI6IDMuMzQNCiAgICAgICAgfV0NCiAgICAgIH1dLA0KICAgICAgIk9wZXJhdG9yVGF4TnVtYmVyIjogMTIzNDU2NzgsDQogICAgICAiUHJvdGVjdGVkSUQiOiAiMzQ5MDViY2ZmMTRiMzgxMDM5YWYyZTlkN2VlZTU0YmIiDQogICAgfQ0KICB9DQp9";
        String signature =
                "VW1qlZFBRZpl9jE-lJQaryt45RsJ28NaF31pnnaRsUQw_ZNQEWezDHAjjieDgm6vUoftKUOorlyJz7Lk5Xgtllit1O-uP5Pl0yJTg1udTeDZIZcm4wvWnpaN1JvH4aIYcu9Sr1KXU81svduRn74j6RMaCkEu2tFG6mr4NwHeLLCTkIL5WrxXSBC2VruR0ZZFwK6XaytadNLEHttF8KfzDY3no4A34CsWoKb7BHBtnBPrRvfr9RmjvMKQiQdfC4HWHeZtOTUcA-CCDq4ucwRcF1EID3PfB4cwBe819HFqt4jyj2YrkYBBdloVknXfXYcNmM_O9IbdIVUwlQo0KMCVxg";

        // new String without a charset decodes with the platform default, not CHARSET.
        System.out.println("header: " + new String(Base64.decodeBase64(header)));
        System.out.println("payload: " + new String(Base64.decodeBase64(payload)));

        String token = "{\"token\" : \"" + header + "." + payload + "." + signature + "\" }";

    }
}
