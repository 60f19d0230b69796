package com.yqbsoft.laser.service.tool.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * 替身: 框架的 JSON 工具, 交给 Jackson; 忽略不认识的属性, 解析失败返回 null.
 */
public class JsonUtil {

    private final ObjectMapper mapper;

    private JsonUtil(JsonInclude.Include include) {
        mapper = new ObjectMapper().setSerializationInclusion(include)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static JsonUtil buildNormalBinder() {
        return new JsonUtil(JsonInclude.Include.ALWAYS);
    }

    public static JsonUtil buildNonNullBinder() {
        return new JsonUtil(JsonInclude.Include.NON_NULL);
    }

    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T getJsonToObject(String json, Class<T> cls) {
        return read(json, mapper.constructType(cls));
    }

    public <T> List<T> getJsonToList(String json, Class<T> cls) {
        return read(json, mapper.getTypeFactory().constructCollectionType(List.class, cls));
    }

    public <K, V> Map<K, V> getJsonToMap(String json, Class<K> keyCls, Class<V> valueCls) {
        return read(json, mapper.getTypeFactory().constructMapType(Map.class, keyCls, valueCls));
    }

    private <T> T read(String json, JavaType type) {
        try {
            return null == json ? null : mapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
