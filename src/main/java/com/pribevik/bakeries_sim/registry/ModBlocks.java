/*
 * Declares the mod's four blocks in one deferred block register. Each block gets its constructor
 * and a properties function that sets hardness, light, sound, map colour or occlusion. The holders
 * resolve only after register binds the register to the mod bus and the block registry event runs.
 */
package com.pribevik.bakeries_sim.registry;

import com.pribevik.bakeries_sim.block.ManagerStandMatBlock;
import com.pribevik.bakeries_sim.block.QualityRefresherBlock;
import com.pribevik.bakeries_sim.block.decoration.RedLanternBlock;
import com.pribevik.bakeries_sim.block.station.StationBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 方块注册表。
 *
 * <p>这里只放注册入口；方块行为和方块实体逻辑会放在 block 包中。
 */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("bakeries_sim");

    /** 品质刷新器。 */
    public static final DeferredBlock<QualityRefresherBlock> QUALITY_REFRESHER = BLOCKS.registerBlock(
            "quality_refresher",
            QualityRefresherBlock::new,
            properties -> properties.strength(2.5F, 6.0F)
    );

    /**
     * 顾客机（小票机）。
     *
     * <p>强度 2.5 / 6.0 + 14 级光照 + noOcclusion。
     */
    public static final DeferredBlock<StationBlock> CUSTOMER_STATION = BLOCKS.registerBlock(
            "customer_station",
            StationBlock::new,
            properties -> properties
                    .strength(2.5F, 6.0F)
                    .noOcclusion()
                    .lightLevel(state -> 14)
    );

    /** 工号领取台（黄色扁块）。 */
    public static final DeferredBlock<ManagerStandMatBlock> MANAGER_STAND_MAT = BLOCKS.registerBlock(
            "manager_stand_mat",
            ManagerStandMatBlock::new,
            properties -> properties
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(0.1F)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
    );

    /** 红灯笼：15 级光照。 */
    public static final DeferredBlock<RedLanternBlock> RED_LANTERN = BLOCKS.registerBlock(
            "red_lantern",
            RedLanternBlock::new,
            properties -> properties
                    .mapColor(MapColor.COLOR_RED)
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.LANTERN)
                    .lightLevel(state -> 15)
                    .noOcclusion()
    );

    private ModBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
