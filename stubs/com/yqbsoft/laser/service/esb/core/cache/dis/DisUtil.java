package com.yqbsoft.laser.service.esb.core.cache.dis;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;

/**
 * 替身: 框架 esb 层的缓存读取类, 与 SupDisUtil 读同一个 Redis.
 */
public class DisUtil extends SupDisUtil {
}
