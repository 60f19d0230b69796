package com.yqbsoft.laser.service.suppercore.cache.dis;

import com.yqbsoft.laser.service.tool.util.JsonUtil;

import java.util.List;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 替身: 框架的缓存读取类, 经 Jedis 读 Redis.
 * 地址取系统属性 redis.host / redis.port, 默认 localhost:6379.
 */
public class SupDisUtil {

    private static final JedisPool POOL = new JedisPool(System.getProperty("redis.host", "localhost"),
            Integer.getInteger("redis.port", 6379));

    public static String getMap(String key, String field) {
        try (Jedis jedis = POOL.getResource()) {
            return jedis.hget(key, field);
        }
    }

    public static void setMap(String key, String field, String value) {
        try (Jedis jedis = POOL.getResource()) {
            jedis.hset(key, field, value);
        }
    }

    public static Object getMapJson(String key, String field, Class<?> cls) {
        return JsonUtil.buildNormalBinder().getJsonToObject(getMap(key, field), cls);
    }

    public static <T> List<T> getMapListJson(String key, String field, Class<T> cls) {
        return JsonUtil.buildNormalBinder().getJsonToList(getMap(key, field), cls);
    }

    public static <T> List<T> getListJson(String key, Class<T> cls) {
        try (Jedis jedis = POOL.getResource()) {
            return JsonUtil.buildNormalBinder().getJsonToList(jedis.get(key), cls);
        }
    }
}
