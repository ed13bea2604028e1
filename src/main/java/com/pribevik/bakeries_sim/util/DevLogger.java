/*
 * Forwards messages to the mod's shared logger at info, warn or error level, each prefixed with a
 * fixed tag.
 */
package com.pribevik.bakeries_sim.util;

import com.pribevik.bakeries_sim.BakeriesSimulation;

/**
 * 带统一 {@code [BakeriesSim]} 前缀的日志工具。
 */
public final class DevLogger {
    private DevLogger() {}

    /** 一般信息。 */
    public static void info(String message) {
        // Passing the message as the placeholder argument keeps any braces in it printed
        // literally.
        BakeriesSimulation.LOGGER.info("[BakeriesSim] {}", message);
    }

    /** 警告。 */
    public static void warn(String message) {
        BakeriesSimulation.LOGGER.warn("[BakeriesSim] {}", message);
    }

    /** 错误。 */
    public static void error(String message) {
        BakeriesSimulation.LOGGER.error("[BakeriesSim] {}", message);
    }
}
