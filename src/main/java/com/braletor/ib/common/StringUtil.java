package com.braletor.ib.common;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.Calendar;
import java.util.HashMap;

public class StringUtil {

    /**
     * Null-safe equality, where two nulls count as equal.
     */
    public static boolean isEqual(String value1, String value2) {
        if (value1 == null && value2 == null)
            return true;
        if (value1 == null || value2 == null)
            return false;
        return value1.equals(value2);
    }

    /**
     * Removes opening p tags, in both escaped and raw form, and turns closing tags into CRLF. For
     * example, "<p>a</p><p>b</p>" becomes "a\r\nb\r\n".
     */
    public static String decodeHtml(String orignHtml) {
        return orignHtml.replace("&lt;p&gt;", "").replace("&lt;/p&gt;", "\r\n").replace("<p>",
                "").replace("</p>", "\r\n");
    }

    /**
     * The span covers characters from start up to start+len. A range outside the string throws.
     */
    public static SpannableStringBuilder replaceColor(String orignStr, int start, int len,
                                                      int richColor) {

        SpannableStringBuilder build = new SpannableStringBuilder(orignStr);
        ForegroundColorSpan span = new ForegroundColorSpan(richColor);
        build.setSpan(span, start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return build;
    }

    public static SpannableStringBuilder replaceColor(String start, String highlightText,
                                                      String end, int richColor) {

        // For example, "Total: " + "5" + " items" colors offset 7 with length 1.
        int appStart = start.length();
        int appLen = highlightText.length();

        return replaceColor(start + highlightText + end, appStart, appLen, richColor);
    }

    public static boolean isNotEmpty(String str) {
        // Whitespace-only text counts as empty.
        return str != null && !"".equals(str.trim());
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str.trim());
    }

    /**
     * 去掉首尾空格，null返回空字符串
     */
    public static String strTrim(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * 字符串转整数，不能转换时返回0
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(strTrim(str));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Every "{k}" is replaced by args[k].toString(). A null arg throws. A placeholder that appears
     * inside an earlier substituted value is replaced by a later arg.
     */
    public static String format(String src, Object... args) {
        int k = 0;
        for (Object obj : args) {
            src = src.replace("{" + k + "}", obj.toString());
            k++;
        }
        return src;
    }

    /**
     * Requires 18 characters, a region code from the map in the first two digits, digits in the
     * first 17 positions, and a check character of 0-9, X or x. Null input throws.
     */
    public static boolean checkCode(String code) {
        // 身份证号范围校验
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(11, "北京");
        map.put(12, "天津");
        map.put(13, "河北");
        map.put(14, "山西");
        map.put(15, "内蒙古");
        map.put(21, "辽宁");
        map.put(22, "吉林");
        map.put(23, "黑龙江");
        map.put(31, "上海");
        map.put(32, "江苏");
        map.put(33, "浙江");
        map.put(34, "安徽");
        map.put(35, "福建");
        map.put(36, "江西");
        map.put(37, "山东");
        map.put(41, "河南");
        map.put(42, "湖北");
        map.put(43, "湖南");
        map.put(44, "广东");
        map.put(45, "广西");
        map.put(46, "海南");
        map.put(50, "重庆");
        map.put(51, "四川");
        map.put(52, "贵州");
        map.put(53, "云南");
        map.put(54, "西藏");
        map.put(61, "陕西");
        map.put(62, "甘肃");
        map.put(63, "青海");
        map.put(64, "宁夏");
        map.put(65, "新疆");
        map.put(71, "台湾");
        map.put(81, "香港");
        map.put(82, "澳门");
        map.put(91, "国外");
        if (code == "" || code.length() != 18) {
            return false;
        }
        // Non-digit prefixes become 0 via toInt, and 0 is not a key, so the result is false.
        if (map.get(toInt(code.substring(0, 2))) == null) {
            return false;
        }
        // 校验校验码
        Integer Wi[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
        Integer lSum = 0;
        Integer nNum = 0;
        for (int i = 0; i < 17; i++) {
            if (code.charAt(i) < '0' || code.charAt(i) > '9')
                return false;
            // Subtracting 48 converts an ASCII digit to its numeric value.
            nNum = code.charAt(i) - 48;
            lSum = lSum + nNum * Wi[i];
        }
        if (code.charAt(17) == 'X' || code.charAt(17) == 'x')
            lSum = lSum + 10 * Wi[17];
        else if (code.charAt(17) >= '0' && code.charAt(17) <= '9')
            lSum = lSum + (code.charAt(17) - 48) * Wi[17];
        else
            return false;
        if (lSum % 11 == 1)
            return true;
        else
            return false;

    }

    /**
     * Reads characters 6-13 as yyyyMMdd and returns true once the person is at least 18 by
     * calendar date, including on the 18th birthday itself. A length other than 18 gives false,
     * and non-digit birth dates throw.
     */
    public static boolean is18Ready(String idCard) {

        boolean retVal = true;

        if (idCard.length() == 18) {
            String birthday = idCard.substring(6, 14);
            Integer myYear = Integer.parseInt(birthday.substring(0, 4));
            Integer myMonth = Integer.parseInt(birthday.substring(4, 6), 10);
            Integer myDate = Integer.parseInt(birthday.substring(6, 8));

            Calendar cal = Calendar.getInstance();
            int now_year = cal.get(Calendar.YEAR);
            int now_month = cal.get(Calendar.MONTH) + 1;// Java月份从0开始算
            int now_date = cal.get(Calendar.DAY_OF_MONTH);

            if (now_year - myYear <= 18) {
                if (now_year - myYear == 18) {
                    if (now_month - myMonth <= 0) {
                        if ((now_month - myMonth == 0)) {
                            if (now_date - myDate < 0) {
                                retVal = false;
                            }
                        } else {
                            retVal = false;
                        }
                    }
                } else {
                    retVal = false;
                }
            }
        } else {
            retVal = false;
        }
        return retVal;
    }

}
