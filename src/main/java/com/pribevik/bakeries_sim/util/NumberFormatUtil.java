/*
 * Formats a count compactly: plain digits below ten thousand, otherwise the value in 万 or 亿 units,
 * truncated to one decimal.
 */
package com.pribevik.bakeries_sim.util;

import java.util.Locale;

/**
 * 大额数字「万 / 亿」紧凑展示，小于 1 万仍用普通阿拉伯数字。
 */
public final class NumberFormatUtil {
    private NumberFormatUtil() {}

    private static final long WAN = 10_000L;
    private static final long YI = 100_000_000L;

    /**
     * @return 小于 1 万：整数；小于 1 亿：最多一位小数的「万」；否则同上「亿」
     */
    public static String formatWan(long value) {
        if (value < WAN) {
            // Negative values print as 0.
            return String.valueOf(Math.max(0L, value));
        }
        if (value < YI) {
            double w = value / (double) WAN;
            return trim(w) + "万";
        }
        double y = value / (double) YI;
        return trim(y) + "亿";
    }

    private static String trim(double v) {
        // 不四舍五入：1,991,717 → 「199.1万」，而非四舍五入成 199.2 万
        double dec = Math.floor(v * 10.0) / 10.0;
        // Whole results drop the decimal: 1,000,000 gives 100.0 and prints 100万.
        if (dec == (long) dec) {
            return String.valueOf((long) dec);
        }
        // ROOT locale keeps a dot as the decimal separator.
        return String.format(java.util.Locale.ROOT, "%.1f", dec);
    }
}
