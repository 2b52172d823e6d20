package com.valriria.gateway.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    /**
     * 按格式输出时间
     * @param date 时间
     * @param pattern 格式
     * @return 时间字符串
     */
    public static String formatTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
