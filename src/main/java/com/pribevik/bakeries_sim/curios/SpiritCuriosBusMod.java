/*
 * Holds two static handlers for mod lifecycle events and keeps no state beyond one constant key.
 * The capability handler gives every BREAD_BALL_FULL stack a new SpiritCurio through the Curios
 * item capability. The setup handler registers a slot predicate under SPIRIT_BALL_ONLY that
 * repeats canEquip's item, data and ownership checks. The predicate has no slot identifier check,
 * because only the slots whose definitions reference the key use it. The private constructor keeps
 * the class from being instantiated.
 */
package com.pribevik.bakeries_sim.curios;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.item.ball.BreadBallFullItem;
import com.pribevik.bakeries_sim.item.ball.CapturedSpiritData;
import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.registry.ModItems;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.CuriosSlotTypes;

/**
 * Curios 总线监听器。
 *
 * <p>职责只有两个：
 * <ol>
 *   <li>RegisterCapabilitiesEvent 里把 {@link SpiritCurio} 桥接到
 *       {@link ModItems#BREAD_BALL_FULL}，让 Curios 的 capability 查询得到我们的实现；</li>
 *   <li>FMLCommonSetupEvent 时把 {@link #SPIRIT_BALL_ONLY} predicate 注册到 CuriosSlotTypes，
 *       slot JSON 里引用此 key 就能限制插槽只接受精灵球。</li>
 * </ol>
 */
public final class SpiritCuriosBusMod {

    /**
     * Resolves to bakeries_sim:spirit_ball_only, the exact key a slot definition must name to use
     * the predicate below.
     */
    public static final Identifier SPIRIT_BALL_ONLY =
            Identifier.fromNamespaceAndPath("bakeries_sim", "spirit_ball_only");

    private SpiritCuriosBusMod() {
    }

    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // 把 BREAD_BALL_FULL 物品桥接到 CuriosCapability.ITEM，让 Curios 的槽位能识别
        // 并绑定到我们的 SpiritCurio 实现。
        Item ball = ModItems.BREAD_BALL_FULL.get();
        // The factory runs for each queried stack of the ball item and returns a new SpiritCurio
        // around that stack; other items get no curio from this registration.
        event.registerItem(
                CuriosCapability.ITEM,
                (stack, ctx) -> new SpiritCurio(stack),
                ball
        );
        BakeriesSimulation.LOGGER.info("[v1.310.77] [Curios] Registered ICurio for BREAD_BALL_FULL");
    }

    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the predicate registration to the main thread after the parallel
        // setup phase, so the shared Curios registry is not written from worker threads.
        event.enqueueWork(() -> {
            // 统一条件：槽位是否接受此物品由 predicate 决定。
            CuriosSlotTypes.registerPredicate(SPIRIT_BALL_ONLY, (slotContext, stack) -> {
                // Same order as canEquip: item type, then data, then owner. Here the refusals log
                // at debug rather than info.
                if (!(stack.getItem() instanceof BreadBallFullItem)) {
                    BakeriesSimulation.LOGGER.debug("[Curios predicate] REJECT: not full ball");
                    return false;
                }
                CapturedSpiritData data = stack.get(ModDataComponents.BREAD_BALL_CONTENTS.get());
                if (data == null) {
                    BakeriesSimulation.LOGGER.debug("[Curios predicate] REJECT: full ball has no CapturedSpiritData");
                    return false;
                }
                // 要求穿戴者就是该精灵的 owner。
                LivingEntity wearer = slotContext.entity();
                if (wearer instanceof Player player) {
                    // Worked case: if the data's owner UUID is A and the wearer's UUID is A, ok is
                    // true and the slot accepts the stack; any other UUID makes it false.
                    boolean ok = data.ownerId().equals(player.getUUID());
                    BakeriesSimulation.LOGGER.debug("[Curios predicate] player={} data.owner={} spirit={} match={}",
                            player.getName().getString(), data.ownerId(), data.spiritId(), ok);
                    return ok;
                }
                BakeriesSimulation.LOGGER.debug("[Curios predicate] REJECT: wearer not player");
                // Non-player wearers are refused outright, matching canEquip.
                return false;
            });
            BakeriesSimulation.LOGGER.info("[v1.310.77] [Curios] Registered predicate {}", SPIRIT_BALL_ONLY);
        });
    }
}
