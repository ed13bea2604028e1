/*
 * Immutable record of one branch: its owner, dimension, square footprint (center and radius),
 * display name and creation game time. The codec fills in radius, name and time when they are
 * absent and clamps the radius on load. The geometry helpers all measure horizontally with
 * Chebyshev distance and ignore Y.
 */
package com.pribevik.bakeries_sim.shop.branch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * 分店。以方形声明区域定义一家分店的疆域：正方形中心点与水平半径；
 * 坐标是否在半径内决定归属。
 *
 * <p>{@link #DEFAULT_FIRST_RADIUS} 既是新建分店的半径，也是读档时半径的默认值与上限。
 *
 * <p>这是「链式解锁」的数据根。
 */
public record StoreBranch(
        int id,
        UUID ownerUuid,
        ResourceKey<Level> dimension,
        BlockPos center,
        int radius,
        String name,
        long createdGameTime
) {

    /** 疆域允许的最大半径：10 格 = 正方形边长 21。 */
    public static final int DEFAULT_FIRST_RADIUS = 10;

    /**
     * A record saved without a radius, name or time loads with the default radius, the first-store
     * name and time 0. The loaded radius then passes through normalizeRadius.
     */
    public static final Codec<StoreBranch> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("id").forGetter(StoreBranch::id),
            UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(StoreBranch::ownerUuid),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(StoreBranch::dimension),
            BlockPos.CODEC.fieldOf("center").forGetter(StoreBranch::center),
            Codec.INT.optionalFieldOf("radius", DEFAULT_FIRST_RADIUS).forGetter(StoreBranch::radius),
            Codec.STRING.optionalFieldOf("name", "主店").forGetter(StoreBranch::name),
            Codec.LONG.optionalFieldOf("created_game_time", 0L).forGetter(StoreBranch::createdGameTime)
    ).apply(instance, (id, owner, dim, center, radius, name, created) ->
            new StoreBranch(id, owner, dim, center, normalizeRadius(radius), name, created)));

    /**
     * A value above the cap and a value that is not positive both become 10. A stored 25 or 0
     * therefore loads as 10, while 7 is kept.
     */
    private static int normalizeRadius(int raw) {
        if (raw > DEFAULT_FIRST_RADIUS) return DEFAULT_FIRST_RADIUS;
        return raw <= 0 ? DEFAULT_FIRST_RADIUS : raw;
    }

    /** 判断该分店是否属于给定所有者且位于给定维度。 */
    public boolean belongsTo(UUID owner, ResourceKey<Level> dim) {
        return this.ownerUuid.equals(owner) && this.dimension.equals(dim);
    }

    /** 判断该方块坐标是否落在分店声明范围内（方形边界，含边界）。 */
    public boolean contains(BlockPos pos) {
        int dx = Math.abs(pos.getX() - center.getX());
        int dz = Math.abs(pos.getZ() - center.getZ());
        // Inclusive on both axes: radius 10 around x=0 covers x from -10 to 10, a width of 21.
        return dx <= radius && dz <= radius;
    }

    /** 从中心点到目标的水平（方形 Chebyshev 距离 = max(|dx|,|dz|)）。 */
    public int distanceHorizontalBlocks(BlockPos pos) {
        int dx = Math.abs(pos.getX() - center.getX());
        int dz = Math.abs(pos.getZ() - center.getZ());
        return Math.max(dx, dz);
    }

    /** 从目标到正方形疆域边界的最小 Chebyshev 距离；目标在疆域内时为 0。 */
    public int distanceToBorder(BlockPos pos) {
        int cheb = distanceHorizontalBlocks(pos);
        // Example: with radius 10, a point 14 blocks from the center on the larger axis gives 4.
        return Math.max(0, cheb - radius);
    }
}
