package si.quasara.fiscalisation.slo;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Class that provides Object Mapper with proper globally defined rules.
 *
 */
class MapperProvider {
    /**
     * One mapper per provider, returned on every call.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public MapperProvider() {

    }

    /**
     * Provides global object mapper instance with defined default settings.
     *
     * @param wrapRoot turn on or off WRAP_ROOT_VALUE and UNWRAP_ROOT_VALUE options
     * @return Object mapper instance with global default settings.
     */
    public ObjectMapper getMapper(boolean wrapRoot) {
        // Every call returns the same instance, so the root-wrapping flag from the latest call
        // applies to all holders of it.
        configureRootValueMapping(wrapRoot);

        return mapper;
    }

    private void configureRootValueMapping(boolean isRootValueMappingEnabled) {
        // Both directions are set together so that writing and reading agree on root wrapping.
        this.mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, isRootValueMappingEnabled);
        this.mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, isRootValueMappingEnabled);
    }
}
