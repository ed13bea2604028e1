/*
 * On login, reconciles an unlocked player's recorded spirit with the spirit entities actually near
 * them. It collects the live spirits owned by the player in the player's level, within 128 blocks
 * of their bounding box. With exactly one, it corrects a stale or missing UUID in the attachment.
 * With two or more, it keeps the recorded one or, failing that, the first found. It discards the
 * rest, saves the attachment and tells the player how many spirits were found.
 */
package com.pribevik.bakeries_sim.spirit.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 登录时清理重复精灵实体。
 *
 * <p>玩家完全登录进世界时 (PlayerEvent.PlayerLoggedInEvent)：
 * <ol>
 *   <li>扫描 128 格范围内所有属于该玩家的精灵实体</li>
 *   <li>如果只有 1 个 → 检查是否 == SpiritData.spiritUuid, 不是则校准</li>
 *   <li>如果有 ≥2 个 → 保留 SpiritData.spiritUuid 对应的那个, 其余 discard</li>
 *   <li>若 SpiritData.spiritUuid 找不到对应实体 → 保留第一只, 其余 discard</li>
 * </ol>
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class SpiritDuplicateCleanup {

    private SpiritDuplicateCleanup() {}

    /** 扫描半径 */
    private static final double SCAN_RADIUS = 128.0;

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!(sp.level() instanceof ServerLevel sl)) return;

        SpiritPlayerData data = sp.getData(ModDataAttachments.SPIRIT_DATA);
        if (!data.unlocked()) return;

        java.util.UUID myUuid = sp.getUUID();
        // Spirits in other levels or outside this box are not seen and so are never counted or
        // discarded.
        AABB box = sp.getBoundingBox().inflate(SCAN_RADIUS);

        List<BreadSpiritEntity> mine = new ArrayList<>();
        for (BreadSpiritEntity e : sl.getEntitiesOfClass(BreadSpiritEntity.class, box,
                s -> !s.isRemoved() && myUuid.equals(s.ownerUuid()))) {
            mine.add(e);
        }

        // When nothing is found the attachment is left as is, even if it still records a spirit
        // UUID.
        if (mine.size() <= 1) {
            // 只有 0-1 只，没有重复。但要校准 attachment — 如果有 1 只但不在 SpiritData 里就补上
            if (mine.size() == 1) {
                BreadSpiritEntity keep = mine.get(0);
                // A null recorded UUID also counts as a mismatch, so the single spirit is adopted
                // and marked summoned.
                if (!keep.getUUID().equals(data.spiritUuid())) {
                    data.setSpiritUuid(keep.getUUID());
                    data.setSummoned(true);
                    sp.setData(ModDataAttachments.SPIRIT_DATA, data);
                    BakeriesSimulation.LOGGER.info(
                        "[v1.311.26] Login: player {} single spirit alive, attachment spiritUuid recalibrated to {}",
                        sp.getName().getString(), keep.getUUID());
                }
            }
            return;
        }

        // 多只重复! 保留 SpiritData 里记录的
        java.util.UUID keepUuid = data.spiritUuid();
        BreadSpiritEntity keeper = null;
        // With no recorded UUID the search is skipped and the first-found fallback below applies.
        if (keepUuid != null) {
            for (BreadSpiritEntity e : mine) {
                if (keepUuid.equals(e.getUUID())) {
                    keeper = e;
                    break;
                }
            }
        }
        // 找不到记录中的 keeper, 随便留第一只
        if (keeper == null) {
            // The summoned flag is set only on this path; when the recorded spirit is found, the
            // data keeps its existing flags.
            keeper = mine.get(0);
            data.setSpiritUuid(keeper.getUUID());
            data.setSummoned(true);
        }

        int discarded = 0;
        for (BreadSpiritEntity e : mine) {
            // Compared by reference, since the keeper is one of the very objects in the list.
            if (e == keeper) continue;
            e.discard();
            discarded++;
        }
        // Saved on every duplicate path, even when the recorded keeper matched and the data did
        // not change.
        sp.setData(ModDataAttachments.SPIRIT_DATA, data);
        BakeriesSimulation.LOGGER.info(
            "[v1.311.26] Login: cleaned {} duplicate spirit(s) for player {}, kept UUID={}",
            discarded, sp.getName().getString(), keeper.getUUID());
        // discarded + 1 equals the number found; for example, 3 spirits found means 2 discarded
        // and a message reporting 3.
        sp.sendSystemMessage(Component.literal(
            "§e【面包精灵】§r系统检测到 " + (discarded + 1) + " 只精灵，已清理重复，保留 1 只。"));
    }
}
