/*
 * A HashMap of call parameters that also carries a fixed apiCode, set once in the constructor.
 * sendMesReBeanInAsync takes the whole map, so the code and the parameters travel together.
 */
package cn.com.qj.bff.common.send;

import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.util.HashMap;

/**
 * 调用后台服务的参数, 带服务的 apiCode
 */
public class PostParamMap<K, V> extends HashMap<K, V> {

    private final String apiCode;

    public PostParamMap(String apiCode) {
        this.apiCode = apiCode;
    }

    public String getApiCode() {
        return apiCode;
    }

    /** 以 JSON 文本放入参数 */
    @SuppressWarnings("unchecked")
    public void putParamToJson(K key, Object value) {
        // Erasure makes this cast unchecked, so the stored value is the JSON String whatever V is.
        put(key, (V) JsonUtil.buildNormalBinder().toJson(value));
    }
}
