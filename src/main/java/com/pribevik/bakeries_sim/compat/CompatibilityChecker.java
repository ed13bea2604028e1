/*
 * Confirms at startup that the Bakeries mod is loaded and that the classes this mod depends on can
 * still be resolved. check() stops at the first failure: a missing mod, then the first missing
 * class in list order. It returns a Result whose message includes the detected version.
 */
package com.pribevik.bakeries_sim.compat;

import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Bakeries 兼容性检查器 —— 验证前置模组 bakeries 的存在与关键类。
 */
public final class CompatibilityChecker {
    public static final String REQUIRED_MOD_ID = "bakeries";

    private static final List<String> REQUIRED_CLASSES = List.of(
            "com.renyigesai.bakeries.BakeriesMod",
            "com.renyigesai.bakeries.common.init.BakeriesItems",
            "com.renyigesai.bakeries.common.init.BakeriesBlocks",
            "com.renyigesai.bakeries.common.blocks.bread_rack.GlassBreadRackBlock",
            "com.renyigesai.bakeries.common.blocks.bread_rack.BreadRackBlockEntity"
    );

    private CompatibilityChecker() {
    }

    public static Result check(ModList modList) {
        if (!modList.isLoaded(REQUIRED_MOD_ID)) {
            return Result.fail("缺少前置模组 bakeries，请把 Bakeries JAR 放入 mods 文件夹。");
        }

        // If there is no container, the version reads "unknown", so the messages below always have
        // a value to show.
        String version = modList.getModContainerById(REQUIRED_MOD_ID)
                .map(ModContainer::getModInfo)
                .map(IModInfo::getVersion)
                .map(Object::toString)
                .orElse("unknown");

        for (String className : REQUIRED_CLASSES) {
            if (!classExists(className)) {
                return Result.fail("Bakeries 关键类不存在或已改名：" + className
                        + "，当前版本=" + version);
            }
        }

        return Result.ok("Bakeries 已加载，版本=" + version + "，关键类检查通过。");
    }

    private static boolean classExists(String className) {
        try {
            // Passing false for initialize resolves the class without running its static
            // initialisers.
            Class.forName(className, false, CompatibilityChecker.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * The caller reads ok to decide what to do and shows message to the user.
     */
    public record Result(boolean ok, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }
}
