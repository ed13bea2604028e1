/*
 * Reads, writes and rolls the quality grade of item stacks, keeping it as an integer id in the
 * QUALITY data component. of and set work as a read/write pair in which COMMON means the component
 * is absent. stamp always writes the id and also sets QUALITY_ROLLED, so isRolled can tell a stack
 * graded COMMON apart from one never graded. roll turns a baker level and a 0..99 draw into a
 * grade, and rollForPlayer supplies that level from the player.
 */
package com.pribevik.bakeries_sim.quality;

import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.registry.ModDataComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * 品质读写与分级的统一入口。
 *
 * <p>品质存放在 DataComponent（{@link ModDataComponents#QUALITY}，含义=品质 id）中。
 *
 * <p>COMMON 品质不写组件，{@link #of} 在未盖戳时返回 COMMON；只有非 COMMON 的品质才由 {@link #set} 写入。
 */
public final class QualityService {

    private QualityService() {}

    /** 取品质：未盖戳返回 COMMON；否则按 id 解析。 */
    public static BreadQuality of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return BreadQuality.COMMON;
        Integer id = stack.get(ModDataComponents.QUALITY.get());
        // A missing component means COMMON; any id that is present is passed to BreadQuality.byId.
        return id == null ? BreadQuality.COMMON : BreadQuality.byId(id);
    }

    /** 盖戳品质。堆叠为空时无操作；品质为 null 或 COMMON 时清除组件。 */
    public static void set(ItemStack stack, BreadQuality quality) {
        if (stack == null || stack.isEmpty()) return;
        // COMMON is removed rather than stored, so a COMMON stack and an ungraded stack end up
        // with the same components.
        if (quality == null || quality == BreadQuality.COMMON) stack.remove(ModDataComponents.QUALITY.get());
        else stack.set(ModDataComponents.QUALITY.get(), quality.id());
    }

    /**
     * 按烘焙师等级掷品质：等级越高，高品质概率越大。
     *
     * @param bakerLevel 烘焙师等级，会被夹紧到 1..5
     */
    public static BreadQuality roll(int bakerLevel, RandomSource random) {
        // One draw is taken per call whatever the level, even at level 1 where r is not used.
        int r = random.nextInt(100); // 0..99
        // Clamps the level into range: 0 or a negative level becomes 1, and 7 becomes 5.
        int lvl = Math.max(1, Math.min(5, bakerLevel));
        return switch (lvl) {
            case 1 -> BreadQuality.COMMON;
            // Each branch compares r against cumulative cut-offs; at level 2, r of 0..84 gives
            // COMMON (85%) and 85..99 gives FINE (15%).
            case 2 -> r < 85 ? BreadQuality.COMMON : BreadQuality.FINE;
            case 3 -> r < 65 ? BreadQuality.COMMON
                    : r < 90 ? BreadQuality.FINE : BreadQuality.SUPERIOR;
            // Level 4 splits 45/35/17/3: r=44 gives COMMON, r=80 gives SUPERIOR and r=97 gives
            // EXQUISITE.
            case 4 -> r < 45 ? BreadQuality.COMMON
                    : r < 80 ? BreadQuality.FINE
                    : r < 97 ? BreadQuality.SUPERIOR : BreadQuality.EXQUISITE;
            // Level 5 splits 25/35/25/12/3, so only r of 97, 98 or 99 gives ROYAL.
            default -> /* 5 */ r < 25 ? BreadQuality.COMMON
                    : r < 60 ? BreadQuality.FINE
                    : r < 85 ? BreadQuality.SUPERIOR
                    : r < 97 ? BreadQuality.EXQUISITE : BreadQuality.ROYAL;
        };
    }

    /** 以玩家的烘焙师等级掷品质。服务端调用。 */
    public static BreadQuality rollForPlayer(ServerPlayer player, RandomSource random) {
        return roll(BakerLevelProvider.getLevel(player), random);
    }

    /**
     * 是否已鉴定：空堆叠、带品质组件，或 {@link ModDataComponents#QUALITY_ROLLED} 为 true 时视为已鉴定。
     */
    public static boolean isRolled(ItemStack stack) {
        // Empty stacks count as already rolled, so callers never try to grade them.
        if (stack == null || stack.isEmpty()) return true;
        // A stack given a non-COMMON grade through set has QUALITY but no ROLLED flag, and it
        // still counts as rolled.
        if (stack.has(ModDataComponents.QUALITY.get())) return true;
        Boolean rolled = stack.get(ModDataComponents.QUALITY_ROLLED.get());
        return rolled != null && rolled;
    }

    /**
     * 写入品质并标记为已鉴定（QUALITY + ROLLED），返回写入的品质。
     *
     * @param quality 已掷好的品质；null 按 COMMON 处理（仍标 ROLLED，防重复掷）
     */
    public static BreadQuality stamp(ItemStack stack, BreadQuality quality) {
        if (stack == null || stack.isEmpty()) return BreadQuality.COMMON;
        BreadQuality q = quality == null ? BreadQuality.COMMON : quality;
        // Unlike set, this writes COMMON too, so the component is always present after stamping.
        stack.set(ModDataComponents.QUALITY.get(), q.id());
        // This flag keeps isRolled true even if QUALITY is later removed through set.
        stack.set(ModDataComponents.QUALITY_ROLLED.get(), Boolean.TRUE);
        return q;
    }
}
