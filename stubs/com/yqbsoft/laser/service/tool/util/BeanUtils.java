package com.yqbsoft.laser.service.tool.util;

/**
 * 替身: 框架的属性复制工具, 交给 Spring 的 BeanUtils.
 */
public class BeanUtils {

    /** 把 orig 的属性复制到 dest */
    public static void copyAllPropertys(Object dest, Object orig) {
        org.springframework.beans.BeanUtils.copyProperties(orig, dest);
    }
}
