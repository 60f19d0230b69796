package com.yqbsoft.laser.service.tool.util;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 替身: 框架的日期工具.
 */
public class DateUtil {

    /** 从 start 到 end 相隔的日历天数 */
    public static long getBetweenDays(Date start, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return ChronoUnit.DAYS.between(start.toInstant().atZone(zone).toLocalDate(), end.toInstant().atZone(zone).toLocalDate());
    }

    /** 按 pattern 解析日期文本, 不能解析时返回 null */
    public static Date getDateToString(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
