package com.yqbsoft.laser.service.tool.util;

import java.util.Collection;

/**
 * 替身: 框架的集合工具.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return null == list || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
