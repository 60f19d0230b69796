package com.yqbsoft.laser.service.tool.util;

/**
 * 替身: 框架的字符串工具, 交给 commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
