package com.fenvabex.ads.manager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * An ad type's rules, mapped from the server's channelManageInfo JSON by their @JsonProperty names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseRulesBean {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * A new bean of this bean's type, read from the rules JSON.
     */
    public BaseRulesBean parse(String json) throws IOException {
        return MAPPER.readValue(json, getClass());
    }
}
