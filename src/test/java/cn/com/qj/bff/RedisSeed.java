/*
 * Writes test data to Redis and removes it again: hset and set record each key, with its hash
 * field, before writing, and close walks that record to delete them and then closes the
 * connection, so one instance serves one test.
 */
package cn.com.qj.bff;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * 测试写入 Redis 的数据, close 时删掉写过的字段和键
 */
public class RedisSeed implements AutoCloseable {

    private final Jedis jedis = new Jedis(System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379));
    /**
     * Each entry is {key, field}; a null field marks a plain key written by set, which close
     * removes with del rather than hdel.
     */
    private final List<String[]> written = new ArrayList<>();

    public void hset(String key, String field, String value) {
        track(key, field);
        jedis.hset(key, field, value);
    }

    /** 记下被测代码写入的字段, close 时删掉 */
    public void track(String key, String field) {
        // Only records the entry and writes nothing, so fields written by the code under test can
        // be cleaned up too.
        written.add(new String[] {key, field});
    }

    public void set(String key, String value) {
        written.add(new String[] {key, null});
        jedis.set(key, value);
    }

    @Override
    public void close() {
        for (String[] keyField : written) {
            if (null == keyField[1]) {
                jedis.del(keyField[0]);
            } else {
                jedis.hdel(keyField[0], keyField[1]);
            }
        }
        jedis.close();
    }
}
