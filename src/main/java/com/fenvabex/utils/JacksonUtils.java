/*
 * Converts beans to and from JSON with one shared ObjectMapper. The mapper is configured once, at
 * class load, and then only used.
 */
package com.fenvabex.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public final class JacksonUtils {
    /**
     * Unknown properties in incoming JSON are ignored instead of failing, so a reply with extra
     * fields still maps onto the bean.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtils() {
    }

    public static String beanAsString(Object bean) {
        try {
            return MAPPER.writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            LogUtils.W("Bean to json failed: " + e.getMessage());
            // Null on failure, after a warning log; callers must check for it.
            return null;
        }
    }

    /**
     * Unlike beanAsString, parse failures are thrown to the caller as IOException.
     */
    public static <T> T stringAsBean(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
