/*
 * Holds a fixed, read-only catalog of skins for each spirit type, with the condition that unlocks
 * each one. Lookups by id and for the default skin both go through skinsFor, which returns an
 * empty list for any type with no entries. isUnlocked compares a skin's condition against the
 * player data's level.
 */
package com.pribevik.bakeries_sim.spirit.data;

import java.util.List;
import java.util.Map;

/**
 * 每种精灵类型的皮肤静态数据库。纯客户端 / 服务端通用，只读定义。
 *
 * <p>这里只是描述"有哪些皮肤可用、默认是哪个、什么条件解锁"，至于某个玩家有没有持有/装备，
 * 见 {@link SpiritSkinOwnership}。
 */
public final class SpiritSkinLibrary {

    private SpiritSkinLibrary() {}

    /** 一个皮肤定义。 */
    public record SkinEntry(
            /** 皮肤唯一标识，如 "sweet_dough_default"、"tiramisu"。 */
            String id,
            /** 玩家看到的名字，如 "经典面包"、"提拉米苏"。 */
            String displayName,
            /** 描述文字。 */
            String description,
            /** 是否是"默认皮肤" */
            boolean defaultSkin,
            /** 解锁条件 */
            UnlockCondition condition
    ) {}

    /**
     * 解锁条件。默认皮肤为 {@link #FREE}。
     */
    public enum UnlockCondition {
        /** 初始持有，免费 */
        FREE("初始可用"),
        /** 达到面包精灵等级 10 */
        LEVEL_10("精灵达到 Lv10"),
        /** 达到面包精灵等级 30 */
        LEVEL_30("精灵达到 Lv30"),
        /** 累计烘焙 100 次 */
        BAKE_100("累计烘焙 100 次");

        /**
         * Label shown to players for this condition, separate from the constant's name.
         */
        private final String displayName;
        UnlockCondition(String displayName) { this.displayName = displayName; }
        public String displayName() { return displayName; }
    }

    /** 每种精灵的皮肤清单。 */
    private static final java.util.Map<SpiritType, List<SkinEntry>> SKINS = Map.of(
            SpiritType.SWEET_DOUGH,
            List.of(
                    new SkinEntry(
                            "sweet_dough_default",
                            "经典面包",
                            "白白软软的原版面包精灵",
                            true,
                            UnlockCondition.FREE
                    ),
                    new SkinEntry(
                            "tiramisu",
                            "提拉米苏",
                            "浓郁咖啡与马斯卡彭的组合",
                            false,
                            UnlockCondition.LEVEL_10
                    )
            )
    );

    /** 罗列某精灵可用皮肤，按定义顺序返回。 */
    public static List<SkinEntry> skinsFor(SpiritType type) {
        // Only SWEET_DOUGH has entries in SKINS, so every other type gets null here.
        List<SkinEntry> list = SKINS.get(type);
        // Returning an empty list instead of null lets find and defaultSkinFor loop without a null
        // check.
        return list == null ? List.of() : list;
    }

    /**
     * 按 id 查找皮肤定义。
     *
     * @return 找到则返回，未找到返回 {@code null}
     */
    public static SkinEntry find(SpiritType type, String skinId) {
        for (SkinEntry e : skinsFor(type)) {
            // A null skinId never matches, because equals returns false, so the method falls
            // through to null.
            if (e.id().equals(skinId)) return e;
        }
        return null;
    }

    /** 给定类型的默认皮肤 id。 */
    public static String defaultSkinFor(SpiritType type) {
        for (SkinEntry e : skinsFor(type)) {
            if (e.defaultSkin()) return e.id();
        }
        // Used when the type has no entries or none is marked default, so every type ends up with
        // the sweet_dough default id.
        return "sweet_dough_default"; // 兜底
    }

    /** 判断当前精灵进度是否满足皮肤的解锁条件，按精灵等级判断。 */
    public static boolean isUnlocked(SkinEntry skin, SpiritPlayerData data) {
        // FREE returns early, so the switch below only sees the other conditions.
        if (skin.condition() == UnlockCondition.FREE) return true;
        return switch (skin.condition()) {
            // The boundary counts as unlocked: level 10 passes and level 9 does not.
            case LEVEL_10 -> data.level() >= 10;
            case LEVEL_30 -> data.level() >= 30;
            // 累计烘焙 100 次一律按未达成处理
            case BAKE_100 -> false;
            // Reached only by a constant not listed in this switch.
            default -> true;
        };
    }
}
