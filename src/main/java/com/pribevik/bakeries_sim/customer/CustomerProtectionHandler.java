/*
 * Guards customer entities against damage from players and bread spirits by listening to the
 * player attack event and the incoming damage event. Damage dealt directly by a spirit is always
 * canceled, with a message to the controlling player when the customer has an owner. Player hits
 * go through one shared handler. It cancels the event for customers without an owner or with a
 * different owner. The owner's own hits are only capped, and only in the damage event; they may
 * make the customer leave, which then applies a popularity penalty.
 */
package com.pribevik.bakeries_sim.customer;

import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * 顾客保护。
 *
 * <ul>
 *   <li>精灵对顾客造成的伤害一律拦截，并向精灵的主人发提示。</li>
 *   <li>玩家攻击没有店主或别人店里的顾客：拦截并提示。</li>
 *   <li>店主攻击自己店里的顾客：单次伤害上限 2.0，调用 CustomerEntity.warnHitOrLeave()；
 *       顾客离开时记录人气惩罚。</li>
 * </ul>
 */
public final class CustomerProtectionHandler {

    /** owner 攻击顾客的罚金（元），当前未使用。 */
    private static final long OWNER_ATTACK_FINE_RMB = 50L;

    private CustomerProtectionHandler() { }

    /**
     * 玩家主动攻击实体事件。目标不是 CustomerEntity 或攻击者不是服务端玩家时按原版处理。
     */
    @SubscribeEvent
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        // This attack path only cancels hits by non-owners; for the owner it reaches
        // handlePlayerCustomerHit and returns there, because the event is not a damage event.
        if (!(event.getTarget() instanceof CustomerEntity customer)) return;
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;
        if (!(attacker.level() instanceof ServerLevel level)) return;
        handlePlayerCustomerHit(level, attacker, customer, event);
    }

    /**
     * 顾客受到伤害事件。
     *
     * <ul>
     *   <li>直接伤害源是精灵 → setCanceled；间接来源是玩家时按是否店主给出提示</li>
     *   <li>伤害来源是玩家 → 走玩家攻击顾客的统一处理</li>
     * </ul>
     */
    @SubscribeEvent
    public static void onCustomerIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof CustomerEntity customer)) return;
        var source = event.getSource();

        // —— 场景 1：精灵对顾客造成伤害 ——
        Entity directSrc = source.getDirectEntity();
        // The spirit check runs before the player check, so damage from a spirit thrown by a
        // player never reaches the player branch. Customers without an owner are protected
        // silently.
        if (directSrc instanceof BreadSpiritEntity) {
            event.setCanceled(true);
            Entity indirectSrc = source.getEntity();
            if (indirectSrc instanceof ServerPlayer sp && sp.level() instanceof ServerLevel) {
                UUID ownerUuid = customer.ownerUuid();
                if (ownerUuid != null && ownerUuid.equals(sp.getUUID())) {
                    ShopBindingService.message(sp,
                        "你的精灵想打自己店里的顾客！已拦截。请退下佩戴的精灵再进店经营。");
                } else if (ownerUuid != null) {
                    ShopBindingService.message(sp,
                        "别用精灵打别人店里的顾客！伤害已被拦截。再犯真会被叉出去的。");
                }
            }
            return;
        }

        // —— 场景 2：玩家造成的伤害 ——
        if (source.getEntity() instanceof ServerPlayer attacker
            && attacker.level() instanceof ServerLevel level) {
            // Only a server player as the responsible entity reaches here; other damage sources,
            // such as mobs, are left untouched.
            handlePlayerCustomerHit(level, attacker, customer, event);
        }
    }

    /**
     * 处理玩家攻击顾客的统一入口。
     *
     * <ul>
     *   <li>顾客没有店主 / 别店玩家 → 取消事件 + message</li>
     *   <li>owner 自己的顾客 → warnHitOrLeave()，顾客离开时惩罚人气</li>
     * </ul>
     */
    private static void handlePlayerCustomerHit(ServerLevel level, ServerPlayer attacker,
                                                 CustomerEntity customer, Object event) {
        // The event is typed as Object so that both the attack event and the damage event can
        // share this logic.
        UUID ownerUuid = customer.ownerUuid();
        if (ownerUuid == null) {
            // 没绑店主，玩家不能真砍但给个提示
            cancelEvent(event);
            ShopBindingService.message(attacker,
                "不要攻击顾客。这个顾客没有绑定店主，已取消伤害。");
            return;
        }

        if (!ownerUuid.equals(attacker.getUUID())) {
            // —— 别店玩家攻击 ——
            cancelEvent(event);
            ShopBindingService.message(attacker,
                "不能攻击别人店里的顾客，伤害已被拦截。别捣乱，真会被老板叉出去的。");
            return;
        }

        // —— owner 攻击自己的顾客：一次挥击只在伤害事件里计一次 ——
        if (!(event instanceof LivingIncomingDamageEvent dmg)) return;
        // 不取消伤害，单次伤害上限 2.0
        dmg.setAmount(Math.min(dmg.getAmount(), 2.0f));
        boolean leaving = customer.warnHitOrLeave();
        if (leaving) {
            // —— 顾客离开 → 人气惩罚 ——
            recordOwnerComplaint(level, attacker, customer);
        }
    }

    /** 取消可取消的攻击 / 伤害事件。 */
    private static void cancelEvent(Object event) {
        if (event instanceof ICancellableEvent cancellable) {
            cancellable.setCanceled(true);
        }
    }

    /** owner 惩罚。CustomerEntity.warnHitOrLeave 返回 true 时走这里。 */
    private static void recordOwnerComplaint(ServerLevel level, ServerPlayer owner, CustomerEntity customer) {
        // Falls back to 0 when there is no order or reading its price throws, so the penalty is
        // still recorded.
        long value = 0L;
        try {
            if (customer.order() != null) value = customer.order().priceRmb();
        } catch (Throwable ignored) { /* 取不到订单价格时按 0 处理 */ }
        PopularityPenaltyService.onCustomerAngered(
            level,
            owner,
            customer.rackPos(),
            value);
    }
}
