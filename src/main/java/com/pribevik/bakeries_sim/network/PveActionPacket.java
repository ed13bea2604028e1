/*
 * Handles three client-requested PVE actions on the server: opening a skill box at a clamped tier,
 * and drinking a small or large stat potion. Each action first tries a payment through
 * EconomyService and stops with a result text if it fails; after a successful payment it changes
 * the player's SpiritPlayerData. The data attachment is then written back on every path, the
 * outcome is logged, and a ResultPacket carrying the text is replied to the sender. The client
 * handler of that reply only logs the text.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.pve.potion.StatPotionEffect;
import com.pribevik.bakeries_sim.pve.skill.SkillBoxGacha;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * PVE 操作统一玩法包。C2S，处理 3 种操作。
 *
 * <ul>
 *   <li><b>开技能盲盒</b>：tier 限定在 0-2
 *       <ul>
 *         <li>重复主动 → 自动喂食升级（feedSkill）
 *         <li>新主动 → learnSkill
 *         <li>重复被动 → 自动喂食升级（feedPassive）
 *         <li>新被动 → 尝试占槽 {@link SpiritPlayerData#learnPassive}（被动槽满则提示无槽）
 *       </ul>
 *   <li><b>使用属性药剂</b>：小药 / 大药，享受保底计数。
 *       药剂效果通过 {@link StatPotionEffect#applyTo} 作用于属性，之后重新计算属性。
 * </ul>
 *
 * <p>流程：C2S 发起操作类型 + 档位 → 服务端扣费/抽取 → 写回附件 → 发 ResultPacket 给客户端。
 */
public record PveActionPacket(ActionType action, int tier) implements CustomPacketPayload {

    /**
     * The codec sends these values as enum ordinals via writeEnum, so reordering the constants
     * changes what existing client values mean.
     */
    public enum ActionType {
        OPEN_SKILL_BOX,
        USE_STAT_POTION_SMALL,
        USE_STAT_POTION_LARGE
    }

    public static final CustomPacketPayload.Type<PveActionPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath("bakeries_sim", "pve_action"));

    /**
     * Hand-written codec: the action goes first as an enum ordinal, then the tier as a VarInt, and
     * the reader must keep the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PveActionPacket> STREAM_CODEC =
            StreamCodec.of(
                (b, p) -> {
                    b.writeEnum(p.action);
                    b.writeVarInt(p.tier);
                },
                b -> new PveActionPacket(b.readEnum(ActionType.class), b.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PveActionPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Non-server senders get neither processing nor a reply.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The data is fetched once and changed in place by every branch, then stored with
            // setData after the switch.
            SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
            String result;

            switch (p.action) {
                case OPEN_SKILL_BOX -> {
                    // The tier is clamped to 0..2 before indexing values(), so a client tier of 7
                    // picks index 2 and -3 picks index 0.
                    SkillBoxGacha.Tier tier = SkillBoxGacha.Tier.values()[
                            Math.max(0, Math.min(2, p.tier))];
                    // The tier's price is paid first; nothing is drawn if the payment fails.
                    EconomyResult pay = EconomyService.tryPay(player, tier.priceRmb());
                    if (!pay.success()) {
                        result = "RMB 不足：" + pay.message();
                        // break leaves the outer switch with the failure text set; the data is
                        // still written back, unchanged.
                        break;
                    }

                    SkillBoxGacha.OpenResult openResult = SkillBoxGacha.openBox(tier);

                    // 按结果类型分别处理主动技能 / 被动技能
                    result = switch (openResult) {
                        case SkillBoxGacha.ActiveResult ar -> {
                            SpiritSkill skill = ar.skill();
                            // A skill that is already learned is upgraded with feedSkill instead
                            // of being learned again.
                            if (data.loadout().isLearned(skill)) {
                                data.loadout().feedSkill(skill);
                                yield "§e[重复] §c【主】§f" + skill.displayName() + " §a已自动喂食升级！";
                            }
                            data.loadout().learnSkill(skill);
                            yield "§a[新技能] §c【主】§f" + skill.displayName()
                                    + " §7(" + skill.rarity().displayName() + ") §a已学会！";
                        }
                        case SkillBoxGacha.PassiveResult pr -> {
                            SpiritPassive passive = pr.passive();
                            // Duplicate passives follow the same rule as duplicate actives and are
                            // fed rather than re-learned.
                            if (data.loadout().isLearned(passive)) {
                                data.loadout().feedPassive(passive);
                                yield "§e[重复] §d【被】§f" + passive.displayName() + " §a已自动喂食升级！";
                            }
                            // Learning a new passive goes through data.learnPassive, which reports
                            // whether a slot was taken; false leads to the no-slot text, which
                            // names a limit of 2.
                            if (data.learnPassive(passive)) {
                                yield "§a[新被动] §d【被】§f" + passive.displayName()
                                        + " §7(" + passive.rarity().displayName() + ") §a已学会！";
                            }
                            yield "§e[无槽] §d【被】§f" + passive.displayName() + " §c被动槽已满(2)";
                        }
                    };
                }
                case USE_STAT_POTION_SMALL -> {
                    // The small potion is paid for at the SMALL price before anything is consumed.
                    EconomyResult pay = EconomyService.tryPay(player, StatPotionEffect.Type.SMALL.priceRmb());
                    if (!pay.success()) { result = "RMB 不足"; break; }
                    // consume takes the current pity counter and returns the stat deltas together
                    // with the next counter value.
                    StatPotionEffect.PotionResult pr = StatPotionEffect.consume(
                            StatPotionEffect.Type.SMALL, data.potionPity());
                    // The deltas are applied to the stats, and the new pity counter is then stored
                    // so the next potion continues the count.
                    StatPotionEffect.applyTo(pr.deltas(), data.stats());
                    data.setPotionPity(pr.newPityCounter());
                    result = "§7吃了小药剂：" + pr.describe();
                    // Stats are recalculated after the deltas, using the current level and
                    // available points.
                    data.stats().recalculate(data.level(), data.availablePoints());
                }
                case USE_STAT_POTION_LARGE -> {
                    // Same flow as the small potion, but with the LARGE price and type.
                    EconomyResult pay = EconomyService.tryPay(player, StatPotionEffect.Type.LARGE.priceRmb());
                    if (!pay.success()) { result = "RMB 不足"; break; }
                    StatPotionEffect.PotionResult pr = StatPotionEffect.consume(
                            StatPotionEffect.Type.LARGE, data.potionPity());
                    StatPotionEffect.applyTo(pr.deltas(), data.stats());
                    data.setPotionPity(pr.newPityCounter());
                    result = "§b吃了大药剂：" + pr.describe();
                    data.stats().recalculate(data.level(), data.availablePoints());
                }
                default -> result = "未知操作";
            }

            // Written back on every path, including a failed payment.
            player.setData(ModDataAttachments.SPIRIT_DATA, data);
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [PveAction] player={} action={} tier={} result={}",
                    player.getName().getString(), p.action, p.tier, result);
            // 回包结果给客户端
            ctx.reply(new ResultPacket(result));
        });
    }

    /** S2C 回包，客户端记录抽卡/用药结果文字。 */
    public record ResultPacket(String message) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ResultPacket> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("bakeries_sim", "pve_action_result"));
        /**
         * The message is capped at 512 characters both when written and when read; a longer text
         * cannot be encoded.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ResultPacket> STREAM_CODEC = StreamCodec.of(
                (b, p) -> b.writeUtf(p.message, 512),
                b -> new ResultPacket(b.readUtf(512)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        public static void handle(ResultPacket p, IPayloadContext ctx) {
            // The client only logs the text it receives.
            ctx.enqueueWork(() -> BakeriesSimulation.LOGGER.info("[BakeriesSim] [PveAction] result: {}", p.message));
        }
    }
}
