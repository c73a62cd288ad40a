package si.quasara.fiscalisation.slo.data.json;

/**
 * Marker interface for JWS payload.
 */
public interface JwsPayload {
}
