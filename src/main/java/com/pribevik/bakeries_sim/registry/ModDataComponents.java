/*
 * Registers five item data components under the bakeries_sim namespace through one
 * DeferredRegister. Each component has a Codec for saving and a stream codec for network sync. The
 * static holders are bound only after register has attached the register to the mod event bus and
 * registration has run, so they must not be read before then.
 */
package com.pribevik.bakeries_sim.registry;

import com.mojang.serialization.Codec;
import com.pribevik.bakeries_sim.item.ball.CapturedSpiritData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 物品数据组件注册表：品质、鉴定标记、精灵球内容、技能书/被动书 ID。
 *
 * <p>全部组件既持久化（存档）也网络同步（客户端 tooltip / 名称读取）。
 */
public final class ModDataComponents {
    /**
     * Every component below is queued on this one register: integers use Codec.INT and VAR_INT,
     * flags use BOOL, ids use STRING and STRING_UTF8, and the ball contents use the codecs of
     * CapturedSpiritData.
     */
    private static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "bakeries_sim");

    /** 面包品质 id（见 BreadQuality）；COMMON 不写。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> QUALITY =
            DATA_COMPONENTS.register("quality", () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    /** 已鉴定标记：防止同一堆叠重复掷品质。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> QUALITY_ROLLED =
            DATA_COMPONENTS.register("quality_rolled", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());

    /** 满精灵球里封存的精灵快照。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CapturedSpiritData>> BREAD_BALL_CONTENTS =
            DATA_COMPONENTS.register("bread_ball_contents", () -> DataComponentType.<CapturedSpiritData>builder()
                    .persistent(CapturedSpiritData.CODEC)
                    .networkSynchronized(CapturedSpiritData.STREAM_CODEC)
                    .build());

    /** 技能书绑定的主动技能（SpiritSkill 枚举名）。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SKILL_ID =
            DATA_COMPONENTS.register("skill_id", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /** 被动书绑定的被动技能（枚举名）。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PASSIVE_ID =
            DATA_COMPONENTS.register("passive_id", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    private ModDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        // Must be called once with the mod event bus; the components are created from their
        // suppliers when the registry event fires.
        DATA_COMPONENTS.register(modEventBus);
    }
}
