/*
 * Applies the shop owner's side of a bad customer visit. An empty-handed leave increments a
 * counter stored on the rack's shop binding attachment, resyncs the block and tells the owner if
 * they are online. An angered customer increments a separate counter, fines the owner, and applies
 * a penalty effect whose length grows with the unpaid share of the fine. The popularity-loss
 * constants appear here only in chat text and the public accessors.
 */
package com.pribevik.bakeries_sim.customer;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.registry.ModMobEffects;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class PopularityPenaltyService {
    /** 惩罚 BUFF 基准时长(秒), 按欠款比自动放大 (60 s ~ 1800 s 之间) */
    private static final int BUFF_BASE_SECONDS = 60;
    /**
     * Acts as the upper clamp on the effect length, but the formula used later tops out at 300 s
     * (60 × 5).
     */
    private static final int BUFF_MAX_SECONDS = 1800;
    /** 人气惩罚固定值 */
    private static final int ANGER_POPULARITY_LOSS = 10;
    /**
     * Only shown in the owner's message and the accessor; no popularity value is changed in this
     * class.
     */
    private static final int EMPTY_LEAVE_POPULARITY_LOSS = 2;
    /** 罚款 = 玩家当前财富 5% + 点单价值 x10, 至少 1 */
    private static final double FINE_WEALTH_PCT = 0.05;
    private static final int FINE_ORDER_MULTIPLIER = 10;

    private PopularityPenaltyService() {}

    /** 空手离开时调用: emptyLeaveCount++ 并通知店主 */
    public static void onEmptyHandLeave(ServerLevel level, BlockPos rackPos, UUID ownerUuid) {
        // Passes a null name, so the owner's message uses the generic "有位顾客" wording.
        onEmptyHandLeave(level, rackPos, ownerUuid, null);
    }

    /**
     * 带顾客名字的空手离开入口: 聊天文案显示"XXX 非常失落, 空手离开"。
     * 名字为空时显示"有位顾客"。
     */
    public static void onEmptyHandLeave(ServerLevel level, BlockPos rackPos, UUID ownerUuid, String customerName) {
        // Any missing input returns silently, so nothing is counted.
        if (ownerUuid == null || rackPos == null || level == null) return;
        BlockEntity be = level.getBlockEntity(rackPos);
        if (be == null) return;
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        if (data == null) return;
        data.addEmptyLeaveCount(1);
        // Writes the mutated data back to the attachment, then marks the block entity dirty and
        // sends an update with flag 3 (neighbour update plus client sync), so the new count is
        // saved and reaches clients.
        be.setData(ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();
        level.sendBlockUpdated(rackPos, be.getBlockState(), be.getBlockState(), 3);
        // The owner may be offline; the count is still recorded, and only the chat message is
        // skipped.
        ServerPlayer op = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (op != null) {
            String who = (customerName == null || customerName.isBlank()) ? "有位顾客" : customerName;
            op.sendSystemMessage(Component.literal("[烘焙坊] " + who + " 非常失落, 没有买面包, 空手离开 -" + EMPTY_LEAVE_POPULARITY_LOSS + " 人气值")
                    .withStyle(ChatFormatting.YELLOW));
        }
        BakeriesSimulation.LOGGER.debug("[T2] empty-hand leave: owner={} rack={} newCount={}", ownerUuid, rackPos.toShortString(), data.emptyLeaveCount());
    }

    /**
     * 顾客被惹恼: 累计 anger 次数 + 罚款 + 挂顾客愤怒 BUFF + 通知店主。
     *
     * @param level           放置顾客货架所在维度
     * @param owner           持有货架的店主
     * @param rackPos         触发愤怒的货架位置, 用于累计 angerLeaveCount, 可为 null
     * @param orderValueRmb   本次点单总价(RMB), 用于"点单价值 x10"罚款计算
     */
    public static void onCustomerAngered(ServerLevel level, ServerPlayer owner, BlockPos rackPos, long orderValueRmb) {
        // Without an owner there is nobody to fine, so nothing happens, not even the anger count.
        if (owner == null || level == null) return;
        // 1) 累计 anger 次数
        if (rackPos != null) {
            BlockEntity be = level.getBlockEntity(rackPos);
            if (be != null) {
                ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
                if (data != null) {
                    data.addAngerLeaveCount(1);
                    be.setData(ModDataAttachments.SHOP_BINDING, data);
                    be.setChanged();
                    level.sendBlockUpdated(rackPos, be.getBlockState(), be.getBlockState(), 3);
                }
            }
        }
        // 2) 罚款: wealth * 5% + orderValueRmb * 10 (付不起的部分用 BUFF 延长替代)
        long wealth = EconomyService.getBalance(owner);
        // Example: wealth 1000 and order value 3 give floor(50) + 30 = 80.
        long baseFine = (long) Math.floor(wealth * FINE_WEALTH_PCT) + FINE_ORDER_MULTIPLIER * orderValueRmb;
        // Example: wealth 10 and order value 0 give floor(0.5) = 0, which is raised to the minimum
        // fine of 1.
        if (baseFine < 1) baseFine = 1;
        EconomyResult sub = EconomyService.subtract(owner, baseFine);
        long actuallyPaid;
        double paidRatio;
        if (sub.success()) {
            actuallyPaid = baseFine;
            paidRatio = 1.0D;
        } else {
            // 钱包不足: 扣到 0, buff 按扣除比例延长
            long remaining = EconomyService.getBalance(owner);
            if (remaining > 0) {
                EconomyService.subtract(owner, remaining);
                actuallyPaid = remaining;
            } else {
                actuallyPaid = 0;
            }
            // The ratio is floored at 0.05, so an owner who paid nothing still gets a finite
            // effect. Example: a fine of 80 with 20 paid gives 0.25.
            paidRatio = baseFine <= 0 ? 1.0D : Math.max(0.05D, (double) actuallyPaid / (double) baseFine);
        }
        // 3) buff 持续时长按欠款比例放大: paidRatio=1 基准 BUFF_BASE_SECONDS, paidRatio 接近 0 时放到 BUFF_BASE * 5 上限 BUFF_MAX
        int buffSeconds = (int) Math.min(BUFF_MAX_SECONDS,
                Math.round(BUFF_BASE_SECONDS * (1.0D + (1.0D - paidRatio) * 4.0D)));
        // Worked values: a ratio of 1 gives 60 s, 0.25 gives 60 × (1 + 0.75 × 4) = 240 s, and 0.05
        // gives 288 s.
        applyPenaltyBuff(owner, buffSeconds);
        // 4) 聊天提示
        String msg;
        // The ratio equals 1 only when the full fine was subtracted; a partial payment is capped
        // below 1.
        if (paidRatio >= 1.0D) {
            msg = "你惹恼了顾客！人气 -" + ANGER_POPULARITY_LOSS + ", 罚款 \u00A5" + baseFine
                    + ", 惩罚 BUFF " + buffSeconds + " 秒。";
        } else {
            msg = "你惹恼了顾客！人气 -" + ANGER_POPULARITY_LOSS + ", 罚款应扣 \u00A5" + baseFine
                    + " 但只付了 \u00A5" + actuallyPaid
                    + ", 惩罚 BUFF 延长到 " + buffSeconds + " 秒。";
        }
        ShopBindingService.message(owner, msg);
        BakeriesSimulation.LOGGER.info("[T2] customer angered: owner={} wealth={} fine={} paid={} buffSec={}",
                owner.getName().getString(), wealth, baseFine, actuallyPaid, buffSeconds);
    }

    /** 挂顾客愤怒惩罚 BUFF */
    private static void applyPenaltyBuff(ServerPlayer owner, int seconds) {
        // Seconds become game ticks at 20 per second, and the effect is applied at amplifier 0,
        // non-ambient, with particles and icon shown.
        int ticks = seconds * 20;
        owner.addEffect(new MobEffectInstance(
                ModMobEffects.CUSTOMER_ANGER,
                ticks, 0, false, true, true));
    }

    /**
     * Lets other code read the fixed popularity losses that the messages announce.
     */
    public static int angerPopularityLoss() { return ANGER_POPULARITY_LOSS; }
    public static int emptyLeavePopularityLoss() { return EMPTY_LEAVE_POPULARITY_LOSS; }
}
