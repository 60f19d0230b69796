package com.yqbsoft.laser.service.tool.util;

import java.util.Map;

/**
 * 替身: 框架的 Map 工具.
 */
public class MapUtil {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return null != map && !map.isEmpty();
    }
}
