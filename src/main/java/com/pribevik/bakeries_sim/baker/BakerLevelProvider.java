/*
 * Keeps a player's baker experience, level and title preference in the PLAYER_DATA attachment and
 * mirrors the level and effective title visibility into two small title attachments. Each mutator
 * writes the data back with setData and then calls refreshTitleSync, so the title attachments
 * follow every change made here. Levels are derived from experience through the threshold table,
 * and titles come from the name table.
 */
package com.pribevik.bakeries_sim.baker;

import com.pribevik.bakeries_sim.data.BakeriesSimPlayerData;
import com.pribevik.bakeries_sim.data.ModDataAttachments;

import net.minecraft.server.level.ServerPlayer;

/**
 * 烘焙师等级体系服务，统一提供"获取玩家等级/经验"的接口。从
 * {@link ModDataAttachments#PLAYER_DATA} 读取 {@code bakerExp/bakerLevel}。
 *
 * <p>等级上限：阶段一暂定 100 级。
 */
public final class BakerLevelProvider {

    /** 默认等级。 */
    public static final int DEFAULT_LEVEL = 1;

    /** 阶段一硬上限（暂定）。 */
    public static final int MAX_LEVEL_PHASE1 = 100;

    /**
     * 5 阶段称号（索引=等级-1）。
     */
    public static final String[] LEVEL_NAMES = {
            "初级烘焙师",  // 1
            "中级烘焙师",  // 2
            "高级烘焙师",  // 3
            "大师烘焙师",  // 4
            "皇家御级烘焙师",  // 5
    };

    /**
     * 等级 → 起始经验阈值（索引=等级-1）。当前经验 ≥ {@link #LEVEL_EXP_THRESHOLDS}[level-1] 即达该等级。
     */
    public static final int[] LEVEL_EXP_THRESHOLDS = {
            0,
            500,
            3000,
            15000,
            40000,
    };

    private BakerLevelProvider() {}

    /** 读取玩家持久化的烘焙师经验总量。 */
    public static int getExp(ServerPlayer player) {
        return data(player).getBakerExp();
    }

    /** 由经验推导等级（纯函数：取阈值不超过经验的最高等级）。 */
    public static int levelForExp(int exp) {
        // Keeps the highest index whose threshold is met, e.g. exp 3500 passes 0, 500 and 3000 but
        // not 15000, giving level 3; negative exp stays at 1, and the result never exceeds the
        // table length of 5.
        int level = 1;
        for (int i = 0; i < LEVEL_EXP_THRESHOLDS.length; i++) {
            if (exp >= LEVEL_EXP_THRESHOLDS[i]) level = i + 1;
        }
        return level;
    }

    /** 取称号名（等级 1~5）；超出按末档。 */
    public static String levelName(int level) {
        // Clamps both ends, so level 0 or below maps to index 0 and level 9 maps to the last name.
        int idx = Math.max(1, level) - 1;
        if (idx >= LEVEL_NAMES.length) idx = LEVEL_NAMES.length - 1;
        return LEVEL_NAMES[idx];
    }

    /** 返回 {@code level+1} 阶段起始经验；已满级返回 -1。 */
    public static int nextThreshold(int level) {
        // For example, level 2 returns 3000, and level 5 or higher returns -1.
        int idx = level; // 第 level 级对应 LEVEL_EXP_THRESHOLDS[level-1]，下一级是索引 level
        if (idx >= LEVEL_EXP_THRESHOLDS.length) return -1;
        return LEVEL_EXP_THRESHOLDS[idx];
    }

    /**
     * 累加经验并重算等级。返回新等级。
     */
    public static int addExp(ServerPlayer player, int amount) {
        BakeriesSimPlayerData data = data(player);
        // Negative amounts count as zero, and summing in long before clamping to Integer.MAX_VALUE
        // stops a large gain from wrapping to a negative total.
        long total = (long) data.getBakerExp() + Math.max(0, amount);
        int newExp = (int) Math.min(Integer.MAX_VALUE, total);
        data.setBakerExp(newExp);
        // With the current five thresholds the level is at most 5, so the cap of 100 only matters
        // if the table grows.
        int newLevel = Math.min(MAX_LEVEL_PHASE1, levelForExp(newExp));
        data.setBakerLevel(newLevel);
        player.setData(ModDataAttachments.PLAYER_DATA, data);
        refreshTitleSync(player);
        return newLevel;
    }

    /**
     * 获取玩家当前烘焙师等级。
     * <p>读取 {@link ModDataAttachments#PLAYER_DATA} 的 {@code bakerLevel} 字段。
     */
    public static int getLevel(ServerPlayer player) {
        return data(player).getBakerLevel();
    }

    /**
     * 直接写入玩家等级（1~100，不改动经验）。
     */
    public static boolean setLevel(ServerPlayer player, int level) {
        // Experience is left unchanged, so a later addExp recomputes the level from experience and
        // overwrites this value.
        if (level < 1 || level > MAX_LEVEL_PHASE1) return false;
        data(player).setBakerLevel(level);
        player.setData(ModDataAttachments.PLAYER_DATA, data(player));
        refreshTitleSync(player);
        return true;
    }

    /** 玩家是否选择显示烘焙师称号。 */
    public static boolean isTitleVisible(ServerPlayer player) {
        return data(player).showTitle();
    }

    /** 切换玩家的称号显示偏好。 */
    public static void setTitleVisible(ServerPlayer player, boolean visible) {
        BakeriesSimPlayerData data = data(player);
        data.setShowTitle(visible);
        player.setData(ModDataAttachments.PLAYER_DATA, data);
        refreshTitleSync(player);
    }

    /**
     * 把最新等级 / 可见性同步到头顶称号用的简单附件
     * （{@link ModDataAttachments#BAKER_TITLE_LEVEL} 与
     * {@link ModDataAttachments#BAKER_TITLE_VISIBLE}）。
     */
    public static void refreshTitleSync(ServerPlayer player) {
        // Reads the level back from PLAYER_DATA, so callers must store their changes before
        // calling this.
        player.setData(ModDataAttachments.BAKER_TITLE_LEVEL, getLevel(player));
        BakeriesSimPlayerData data = data(player);
        // 仅显示偏好开启 且 玩家已绑定首家店铺时才展示。
        boolean effectiveVisible = data.showTitle() && data.hasBoundFirstShop();
        player.setData(ModDataAttachments.BAKER_TITLE_VISIBLE, effectiveVisible);
    }

    private static BakeriesSimPlayerData data(ServerPlayer player) {
        return player.getData(ModDataAttachments.PLAYER_DATA);
    }
}
