/*
 * Names four spirit stats; parse matches names ignoring case and returns BAKING for null or
 * unknown input.
 */
package com.pribevik.bakeries_sim.spirit.data;

/** 精灵属性类型 */
public enum SpiritStat {
    POWER,
    SPEED,
    LUCK,
    BAKING;

    public static SpiritStat parse(String raw) {
        for (SpiritStat stat : values()) {
            if (stat.name().equalsIgnoreCase(raw)) return stat;
        }
        return BAKING;
    }
}
