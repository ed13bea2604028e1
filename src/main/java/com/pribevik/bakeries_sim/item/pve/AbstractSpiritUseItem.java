/*
 * A base class for items used by right-clicking a bread spirit entity; all checks and bookkeeping
 * run on the server. interactLivingEntity filters by target type, spirit unlock state and owner
 * guard, then calls the subclass hook. It sends the returned message and consumes one item unless
 * the player is in creative mode or the message starts with red "§c". If the hook throws, the
 * exception is logged, the player is told, and nothing is consumed. A helper lets subclasses find
 * a nearby spirit.
 */
package com.pribevik.bakeries_sim.item.pve;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritOwnerGuard;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 精灵使用道具基类。右键面包精灵时触发。
 *
 * <p>本基类统一处理：右键实体入口、精灵解锁与 owner 校验、非创造模式下消耗一个、发送返回消息。
 *
 * <p>子类只需实现 {@link #applyToSpirit(ItemStack, ServerPlayer, BreadSpiritEntity)} 钩子，返回一行消息。
 */
public abstract class AbstractSpiritUseItem extends Item {

    /**
     * Prefixes for subclass messages; MSG_ERR begins with "§c", so a message built from it counts
     * as a refusal under the consume rule below.
     */
    protected static final String MSG_OK    = "§a[精灵] §f";
    protected static final String MSG_ERR   = "§c[精灵] §f";
    protected static final String MSG_INFO  = "§e[精灵] §f";

    protected AbstractSpiritUseItem(Properties properties) {
        super(properties);
    }

    /**
     * 钩子：已通过精灵解锁与所有权校验。子类执行具体逻辑 + 返回消息。
     * 抛 Exception 会被基类 catch（打 log、提示玩家，不 consume 物品）。
     */
    protected abstract String applyToSpirit(ItemStack stack, ServerPlayer player, BreadSpiritEntity spirit);

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client returns SUCCESS without any checks, so the real decision is made only by the
        // server.
        if (player.level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        if (!(target instanceof BreadSpiritEntity spirit)) {
            return InteractionResult.PASS;
        }

        // The spirit data fetched here is the same object attached back to the player once the
        // hook succeeds.
        SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
        if (!data.unlocked()) {
            serverPlayer.sendSystemMessage(Component.literal(MSG_ERR + "尚未解锁面包精灵"));
            return InteractionResult.FAIL;
        }
        // Ownership is delegated to the guard, which is given a short action label; a false result
        // fails without calling the hook.
        if (!SpiritOwnerGuard.checkOwner(player, spirit, "使用物品")) {
            return InteractionResult.FAIL;
        }

        String result;
        try {
            // An exception stops the flow before any message is sent or any item is consumed.
            result = applyToSpirit(stack, serverPlayer, spirit);
        } catch (Exception e) {
            BakeriesSimulation.LOGGER.error("[BakeriesSim] [v1.310.15] {} failed: {}",
                this.getClass().getSimpleName(), e.getMessage(), e);
            serverPlayer.sendSystemMessage(Component.literal(MSG_ERR + "使用失败：" + e.getMessage()));
            return InteractionResult.FAIL;
        }

        // A null or empty result sends no chat message.
        if (result != null && !result.isEmpty()) {
            serverPlayer.sendSystemMessage(Component.literal(result));
        }
        // 子类以红字(§c)消息拒绝时不消耗
        if (!serverPlayer.getAbilities().instabuild && (result == null || !result.startsWith("§c"))) {
            stack.shrink(1);
        }
        // Stores the data object back on the player after a successful hook call.
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return InteractionResult.SUCCESS;
    }

    /** 返回玩家周围 radius 范围内找到的第一只面包精灵（不校验归属，也不按距离排序），没有则 null */
    protected static BreadSpiritEntity findNearestOwnedSpirit(Player player, double radius) {
        Level level = player.level();
        // inflate grows the box by radius on every axis, so the search area is a cube around the
        // player, not a sphere.
        AABB box = player.getBoundingBox().inflate(radius);
        List<BreadSpiritEntity> list = level.getEntitiesOfClass(BreadSpiritEntity.class, box);
        return list.isEmpty() ? null : list.get(0);
    }
}
