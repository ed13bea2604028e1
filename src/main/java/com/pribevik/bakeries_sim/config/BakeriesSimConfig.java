/*
 * Declares the economy debug settings under one "phase1_economy" section and builds SPEC from
 * them. SPEC is built only after pop(), once both values are defined.
 */
package com.pribevik.bakeries_sim.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Bakeries Sim 配置。
 */
public final class BakeriesSimConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_DEBUG_ECONOMY_COMMANDS;
    public static final ModConfigSpec.LongValue DEBUG_COMMAND_MAX_AMOUNT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("phase1_economy");
        ENABLE_DEBUG_ECONOMY_COMMANDS = builder
                .comment("是否启用 /bakersim economy 调试命令。命令仍要求权限等级 2。")
                .define("enableDebugEconomyCommands", true);
        // The default is 1_000_000_000 RMB, and the allowed range starts at 1, so zero or negative
        // limits are rejected.
        DEBUG_COMMAND_MAX_AMOUNT = builder
                .comment("单次调试命令允许输入的最大 RMB 数值，避免管理员误操作。")
                .defineInRange("debugCommandMaxAmount", 1_000_000_000L, 1L, 9_000_000_000_000_000_000L);
        builder.pop();

        SPEC = builder.build();
    }

    private BakeriesSimConfig() {
    }
}
