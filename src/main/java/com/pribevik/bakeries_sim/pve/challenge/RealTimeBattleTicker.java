/*
 * Runs live spirit battles on the server, tick by tick. startBattle (PVE) and registerPvpSession
 * (PVP) each put a BattleSession into a static map keyed by the initiating player's UUID.
 * onLevelTick then moves every session in that level through a preparation countdown, the fight
 * (MP regeneration, skill casts through SkillCastHandler, damage over time, anti-stuck teleport,
 * battle-log forwarding) and a delayed finishBattle that pays out rewards or PVP settlement.
 * Login, logout and server-stop handlers drop sessions and arenas outside that flow. Every handler
 * reads and writes the same plain HashMap, and each removal during the tick loop goes through the
 * iterator.
 */
package com.pribevik.bakeries_sim.pve.challenge;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.pve.battle.BattleDebuff;
import com.pribevik.bakeries_sim.pve.battle.PendingPhysicalSkill;
import com.pribevik.bakeries_sim.pve.battle.PveBattleSimulator;
import com.pribevik.bakeries_sim.pve.battle.SkillCastHandler;
import com.pribevik.bakeries_sim.pve.battle.SkillCooldownTracker;
import com.pribevik.bakeries_sim.pvp.PvpBattleMeta;
import com.pribevik.bakeries_sim.pvp.PvpBattleService;
import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 真实时间对战引擎。
 *
 * <p>每场战斗以 {@link BattleSession} 登记,由 {@link #onLevelTick} 逐 tick 推进:</p>
 * <ul>
 *   <li>开场 60 tick 准备期:NPC 停 AI,NPC/playerSpirit/玩家三方无敌,NPC 名称显示倒计时;</li>
 *   <li>每 tick 检测双方死亡,死亡后等 20 tick 再结算;</li>
 *   <li>每 20 tick 双方各回 2 MP 并尝试施放技能(NPC 侧错开 10 tick);</li>
 *   <li>每 40 tick 检查双方距离,超过 4 格时把 NPC 传送到 playerSpirit 旁;</li>
 *   <li>超过 {@link #BATTLE_TIMEOUT_TICKS} 未分胜负判 NPC 胜。</li>
 * </ul>
 */
public final class RealTimeBattleTicker {

    /**
     * Static-only holder; all state lives in ACTIVE_BATTLES and the sessions it holds.
     */
    private RealTimeBattleTicker() {}

    /** 每回合的间隔(ticks)。20 = 1 秒。 */
    private static final long ROUND_TICK_INTERVAL = 20L;

    /** 战斗超时兜底(ticks):120 秒 = 2400 ticks。超时强制结束。 */
    public static final long BATTLE_TIMEOUT_TICKS = 2400L;

    /** 活跃战斗表。 */
    private static final Map<UUID, BattleSession> ACTIVE_BATTLES = new HashMap<>();

    /**
     * 启动一场逐回合战斗。调用方需要已创建 NPC 实体。
     */
    public static void startBattle(ServerPlayer player,
                                   BreadSpiritEntity playerSpirit,
                                   BreadSpiritEntity npcEntity,
                                   ChallengeNpcFactory.NpcProfile npcProfile,
                                   ChallengeNpcFactory.Ticket ticket,
                                   SpiritPlayerData spiritData) {
        // 按 spiritData 同步 playerSpirit 属性
        if (playerSpirit != null && spiritData != null) {
            SpiritStats stats = spiritData.stats();
            // The four allocated stat points are passed in the order ATK, SPD, CR, HP, so they
            // reach configureAsPlayerSpirit as power, speed, luck and baking.
            int rawPower   = stats.getAllocPoints(SpiritStats.Stat.ATK);
            int rawSpeed   = stats.getAllocPoints(SpiritStats.Stat.SPD);
            int rawLuck    = stats.getAllocPoints(SpiritStats.Stat.CR);
            int rawBaking  = stats.getAllocPoints(SpiritStats.Stat.HP);
            playerSpirit.configureAsPlayerSpirit(spiritData.level(),
                    rawPower, rawSpeed, rawLuck, rawBaking);
        }

        // ===== 为 BattleState 构造双方的 spirit stats + active skills =====
        SpiritStats playerStatsForSim = spiritData != null ? spiritData.stats() : new SpiritStats();
        // NPC stats are derived only from the profile, never from the player's data, so the two
        // sides are built independently.
        SpiritStats npcStatsForSim = buildNpcStatsForSim(npcProfile);

        // Loadout slots 0 and 1 become the player's two active skills; without spiritData the
        // player side gets a default SpiritStats and no skills.
        PveBattleSimulator.BattleState state = new PveBattleSimulator.BattleState(
                "你",
                playerStatsForSim,
                spiritData != null ? spiritData.loadout().getActive(0) : null,
                spiritData != null ? spiritData.loadout().getActive(1) : null,
                SpiritElement.WHEAT, // 用 WHEAT 当默认
                npcProfile.name(),
                npcStatsForSim,
                npcProfile.activeSkill1(),
                npcProfile.activeSkill2(),
                SpiritElement.WHEAT
        );

        // Prep, startTick and pvpMeta all start unset, so this is treated as a PVE fight whose
        // countdown begins on the next level tick.
        BattleSession session = new BattleSession(player, playerSpirit, npcEntity, npcProfile, spiritData, state);
        // The map allows one session per player UUID, and a later put for the same UUID replaces
        // the earlier entry.
        ACTIVE_BATTLES.put(player.getUUID(), session);

        BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.51] Battle started (tick-by-tick) player={} npc={}",
                player.getName().getString(), npcProfile.name());
    }

    /**
     * 把 NPC profile 转成模拟用的 SpiritStats:
     * 按等级重算基础属性,按稀有度放大 HP/攻击,再叠加 NPC 的额外属性点后重算。
     */
    private static SpiritStats buildNpcStatsForSim(ChallengeNpcFactory.NpcProfile npc) {
        // A fresh SpiritStats is first recalculated at the NPC's level, so the multipliers apply
        // to level-based values.
        SpiritStats npcBase = new SpiritStats();
        npcBase.recalculate(npc.level(), 0);

        // 按稀有度放大 HP 与攻击倍率
        double hpMult  = 1.5 + npc.rarity().ordinal() * 0.5;
        // Rarity ordinal scales both factors linearly; ordinal 0 gives HP ×1.5 and ATK ×1.3,
        // ordinal 2 gives HP ×2.5 and ATK ×1.9.
        double atkMult = 1.3 + npc.rarity().ordinal() * 0.3;
        npcBase.applyNpcMultipliers(hpMult, atkMult);

        // 叠加 NPC 的 power/speed/luck/baking 属性点后重算
        npcBase.applyNpcExtraStats(npc.power(), npc.speed(), npc.luck(), npc.baking());
        // A second recalculate folds the extra points into the derived values after the
        // multipliers were applied.
        npcBase.recalculate(npc.level(), 0);
        return npcBase;
    }

    /**
     * 取消/清理某玩家的战斗。外部强制终止时调用(例如玩家离线)。
     */
    public static void cancelBattle(ServerPlayer player) {
        // The entry is removed first, so the tick loop no longer sees this session even if the
        // cleanup below stops partway.
        BattleSession s = ACTIVE_BATTLES.remove(player.getUUID());
        if (s != null) {
            // 标记已结束
            if (s.state != null) s.state.finished = true;
            // Only a living spirit is reset; a dead or removed one is left as it is.
            if (s.playerSpirit != null && s.playerSpirit.isAlive()) {
                // 解除 playerSpirit 无敌并退出战斗模式
                s.playerSpirit.setInvulnerable(false);
                s.playerSpirit.exitCombatMode();
            }
            player.setInvulnerable(false);
            // No log flush, reward, PVP settlement, cooldown clearing or arena removal happens
            // here; onPlayerLoggedOut removes the arena itself.
            releaseNpc(s);
        }
    }

    /**
     * True for the whole session lifetime, including the countdown and the one-second wait after a
     * death.
     */
    public static boolean isInBattle(ServerPlayer player) {
        return ACTIVE_BATTLES.containsKey(player.getUUID());
    }

    /**
     * PVP 专用:把挑战者与被挑战者的精灵纳入实时 ticker。
     *
     * <ul>
     *   <li>{@code challenger} = 挑战发起者,session 以其 UUID 登记;</li>
     *   <li>{@code targetSpirit} = 被挑战者的精灵,放在 session 的 npcEntity;</li>
     *   <li>{@code fakeProfile} = 被挑战者的假 profile;</li>
     *   <li>{@code meta} = PVP 元数据,结算时使用。</li>
     * </ul>
     */
    public static void registerPvpSession(ServerPlayer challenger,
                                          BreadSpiritEntity challengerSpirit,
                                          BreadSpiritEntity targetSpirit,
                                          ChallengeNpcFactory.NpcProfile fakeProfile,
                                          SpiritPlayerData challengerData,
                                          PveBattleSimulator.BattleState state,
                                          PvpBattleMeta meta) {
        // 用现有 BattleSession 结构(npcProfile 字段放假 profile,npcEntity 放被挑战者的 spirit)
        BattleSession session = new BattleSession(challenger, challengerSpirit, targetSpirit, fakeProfile, challengerData, state);
        // A non-null pvpMeta switches releaseNpc to keep the target spirit instead of discarding
        // it, and switches finishBattle to PVP settlement.
        session.pvpMeta = meta;
        ACTIVE_BATTLES.put(challenger.getUUID(), session);
        // challengerData and meta are dereferenced for the log, so both must be non-null when this
        // is called.
        BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.63] PVP session registered: {} (Lv.{}) vs {} (Lv.{}) bet={}",
                challenger.getName().getString(), challengerData.level(),
                meta.opponentName(), fakeProfile.level(), meta.bet());
    }

    // =================================================================
    //  核心 tick
    // =================================================================

    /** 在实体行动前(Pre)处理:开战后的第一个 tick 先设好准备期的无敌与停 AI。 */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Pre event) {
        // The event fires once per level; client levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (ACTIVE_BATTLES.isEmpty()) return;

        // Game time is the clock for every tick mark in a session (prep end, death time, fight
        // start).
        long now = level.getGameTime();
        // An explicit iterator is used so finished or abandoned sessions can be removed inside the
        // loop without a ConcurrentModificationException.
        var it = ACTIVE_BATTLES.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            BattleSession s = e.getValue();
            // A session only advances during the tick of the level its player was in, so each
            // session is handled at most once per game tick.
            if (s.player.level() != level) continue; // 只在战斗所在维度的 tick 推进
            // The player is looked up again by UUID; a null result means they are no longer on the
            // server.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(e.getKey());

            // 玩家离线/死亡 → 清理本战斗
            if (p == null || !p.isAlive()) {
                // Abandoned sessions get no settlement; the NPC is released, the arena removed and
                // the entry dropped.
                releaseNpc(s);
                ChallengeArenaManager.removeArena(s.player);
                it.remove();
                continue;
            }

            // 战前 3 秒准备期:NPC 停 AI,三方无敌,NPC 名称显示"准备中..."倒计时。
            if (s.npcEntity != null && s.npcEntity.isAlive() && s.preBattleEndTick == 0L) {
                // 60 tick 准备期
                s.preBattleEndTick = now + 60L;
                // NPC 无敌
                s.npcEntity.setInvulnerable(true);
                // The NPC loses its AI as well as damage, so it can neither be hurt nor move
                // during the countdown.
                s.npcEntity.setNoAi(true);  // 同时停 AI
                s.npcEntity.setCustomName(net.minecraft.network.chat.Component.literal("§e准备中... §c3"));
                p.sendSystemMessage(net.minecraft.network.chat.Component.literal("§6挑战者 " + s.npcProfile.name() + " 已出现！§e3 秒后开战..."));
                // 准备期内 playerSpirit 不进入战斗模式
                if (s.playerSpirit != null) s.playerSpirit.exitCombatMode();
                // playerSpirit 和玩家也设无敌
                if (s.playerSpirit != null) s.playerSpirit.setInvulnerable(true);
                // Because this block sets preBattleEndTick, the same tick falls into the countdown
                // branch below and continues.
                p.setInvulnerable(true);
                com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                        "[BakeriesSim] [v1.310.51] [PVE] Battle buffer init: npc/playerSpirit/player all invulnerable for 60 ticks");
            }
            // During the countdown every later step is skipped: no death checks, MP, casts,
            // debuffs or log forwarding.
            if (s.preBattleEndTick > 0L && now < s.preBattleEndTick) {
                // 更新倒计数显示
                long remaining = (s.preBattleEndTick - now + 19L) / 20L;
                if (s.npcEntity != null && s.npcEntity.isAlive()) {
                    s.npcEntity.setCustomName(net.minecraft.network.chat.Component.literal("§e准备中... §c" + remaining));
                }
                continue;
            }
            // Setting -1 afterwards makes both this branch and the init branch false from now on,
            // so the start happens exactly once.
            if (s.preBattleEndTick > 0L && now >= s.preBattleEndTick) {
                // 准备期结束,开始战斗
                s.preBattleEndTick = -1L;
                if (s.npcEntity != null && s.npcEntity.isAlive()) {
                    s.npcEntity.setInvulnerable(false);
                    s.npcEntity.setNoAi(false);
                    // The countdown label is replaced by the profile's header text.
                    s.npcEntity.setCustomName(net.minecraft.network.chat.Component.literal(s.npcProfile.headerText()));
                }
                if (s.playerSpirit != null) s.playerSpirit.setInvulnerable(false);
                p.setInvulnerable(false);
                p.sendSystemMessage(net.minecraft.network.chat.Component.literal("§a§l战斗开始！"));
                level.playSound(null, p.blockPosition(),
                        net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                // playerSpirit 进入战斗模式,以 NPC 为目标
                if (s.playerSpirit != null && s.npcEntity != null && s.npcEntity.isAlive()) {
                    // Combat mode is entered only here, after prep, so the spirit does not attack
                    // during the countdown.
                    s.playerSpirit.enterCombatMode(s.npcEntity);
                }
                s.lastRoundTick = now;
                // fall through 到正常回合轮 tick 逻辑
            }

            // 每个 tick 检测双方死亡
            boolean npcDead = (s.npcEntity == null) || s.npcEntity.isDeadOrDying() || s.npcEntity.isRemoved();
            boolean playerSpiritDead = (s.playerSpirit == null) || s.playerSpirit.isDeadOrDying() || s.playerSpirit.isRemoved();
            // The finished guard records the outcome only on the first detection; later ticks just
            // wait in the branch below.
            if ((npcDead || playerSpiritDead) && !s.state.finished) {
                s.state.finished = true;
                // The player wins only if the NPC died and their own spirit did not; if both die
                // on the same tick, the NPC wins.
                s.state.playerWon = npcDead && !playerSpiritDead;
                s.state.deathDetectedTick = now;
                // 写入结束战报
                if (s.state.playerWon) {
                    s.state.log.add("【战斗结束】" + s.state.npcName + " 倒下！" + s.state.playerName + " 胜利！");
                } else {
                    s.state.log.add("【战斗结束】" + s.state.playerName + " 倒下！" + s.state.npcName + " 胜利！");
                }
            }

            // 若 finished 状态已标记,则等 20 tick (1 秒) 再进入 finish 阶段。
            if (s.state.finished && !s.state.finishBattleCalled) {
                long deathElapsed = now - s.state.deathDetectedTick;
                if (deathElapsed >= 20L) {
                    s.state.finishBattleCalled = true;
                    finishBattle(s, p);
                    // The session is removed through the iterator in the same tick that
                    // finishBattle runs, so it cannot be settled twice.
                    it.remove();
                }
                continue;
            }

            // 首次进入回合阶段时记录开始 tick
            if (s.startTick == 0L) {
                // Set on the first round tick, either the tick prep ended or the first tick if
                // prep never ran; elapsed below counts from here.
                s.startTick = now;
            }

            long elapsed = now - s.startTick;
            // 超时兜底:判 NPC 胜
            if (elapsed >= com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker.BATTLE_TIMEOUT_TICKS) {
                if (s.state != null && !s.state.finished) {
                    s.state.finished = true;
                    s.state.playerWon = false;
                    // The message prints 2400 / 20 = 120 seconds.
                    s.state.log.add("【战斗超时】" + (com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker.BATTLE_TIMEOUT_TICKS / 20) + " 秒未分胜负,判 NPC 胜");
                }
                finishBattle(s, p);
                it.remove();
                continue;
            }

            // 防卡死:每 40 tick 检查一次,playerSpirit 和 NPC 相距超过 4 格时 tp NPC 到 playerSpirit 旁
            if (elapsed > 0L && elapsed % 40L == 0L) {
                // Both entities are known to be non-null and alive here, because the death check
                // would otherwise have sent the session to the finished branch.
                double distSqr = s.playerSpirit.distanceToSqr(s.npcEntity);
                // The squared distance is compared against 16, which means more than 4 blocks
                // apart.
                if (distSqr > 16.0) {
                    net.minecraft.world.phys.Vec3 pspPos = s.playerSpirit.position();
                    double angle = new java.util.Random().nextDouble() * Math.PI * 2;
                    // The NPC is placed at a random angle on a 1.5-block circle around the spirit,
                    // at the spirit's height.
                    s.npcEntity.setPos(
                            pspPos.x + Math.cos(angle) * 1.5,
                            pspPos.y,
                            pspPos.z + Math.sin(angle) * 1.5);
                    com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.info(
                            "[BakeriesSim] [v1.310.51] Anti-stuck: NPC teleported to playerSpirit (was {} blocks away)",
                            Math.sqrt(distSqr));
                }
            }

            // 逐回合推进
            // 每 20 ticks(1 秒)回 +2 MP,两边对称
            if (elapsed > 0L && elapsed % com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker.ROUND_TICK_INTERVAL == 0L) {
                // 玩家侧回蓝:每 20 ticks +2
                s.state.playerMp = Math.min(s.state.playerMaxMp, s.state.playerMp + 2);
                // 每秒尝试施放技能
                SkillCastHandler.tryCastSkill(s, true, level, now);
            }

            // NPC 回蓝与施法相对玩家侧错开 10 ticks,同样每秒 +2 MP
            if (elapsed > 10L && (elapsed - 10) % com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker.ROUND_TICK_INTERVAL == 0L) {
                // With the elapsed > 10 guard the NPC first acts at elapsed 30, then 50, 70 and so
                // on, always 10 ticks after the player side.
                s.state.npcMp = Math.min(s.state.npcMaxMp, s.state.npcMp + 2);
                SkillCastHandler.tryCastSkill(s, false, level, now);
            }

            // Buff/Debuff 持续效果 tick:灼烧伤害与各状态粒子效果
            tickBuffDebuffs(s, now, level);

            // 把 state 里的 MP 同步到实体,供客户端显示
            if (s.playerSpirit != null) s.playerSpirit.syncCombatMp(s.state.playerMp, s.state.playerMaxMp);
            if (s.npcEntity != null) s.npcEntity.syncCombatMp(s.state.npcMp, s.state.npcMaxMp);

            // 把新增战报发给玩家
            if (s.state != null && s.state.log.size() > s.lastLogSize) {
                // lastLogSize is the index of the first unsent entry; only entries appended since
                // the last send are forwarded, each once.
                int newLogSize = s.state.log.size();
                for (int i = s.lastLogSize; i < newLogSize; i++) {
                    p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "§7" + s.state.log.get(i)));
                }
                s.lastLogSize = newLogSize;
            }
        }
    }

    /**
     * 玩家登出:取消战斗并移除竞技场。
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // cancelBattle does not remove the arena, so it is removed here.
            cancelBattle(sp);
            ChallengeArenaManager.removeArena(sp);
        }
    }

    /**
     * 玩家登入:清理可能残留的战斗状态。
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // On login only the map entry is dropped and the arena removed; no entity is touched and
        // nothing is settled.
        BattleSession s = ACTIVE_BATTLES.remove(sp.getUUID());
        if (s != null) {
            BakeriesSimulation.LOGGER.warn(
                    "[BakeriesSim] [v1.310.51] Cleared stale battle session on login player={}",
                    sp.getName().getString());
        }
        ChallengeArenaManager.removeArena(sp);
    }

    /**
     * Server 关闭时清空所有对战和竞技场。
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // All sessions are dropped without settlement or entity cleanup; only the arena manager's
        // own clearAll runs afterwards.
        if (!ACTIVE_BATTLES.isEmpty()) {
            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [v1.310.51] ServerStopping: clearing {} stale battle sessions",
                    ACTIVE_BATTLES.size());
            ACTIVE_BATTLES.clear();
        }
        ChallengeArenaManager.clearAll();
    }

    private static void finishBattle(BattleSession s, ServerPlayer p) {
        // 先把未发出的战报(致命一击、【战斗结束】)发给玩家
        for (int i = s.lastLogSize; i < s.state.log.size(); i++) {
            p.sendSystemMessage(net.minecraft.network.chat.Component.literal("§7" + s.state.log.get(i)));
        }
        s.lastLogSize = s.state.log.size();
        // 战斗结束:清理双方技能冷却和待发物理技能,并把实体上的 MP 同步归零
        if (s.playerSpirit != null) {
            // Cooldowns and pending physical skills are keyed by entity id and are cleared for
            // both sides, so nothing carries into a later fight.
            SkillCooldownTracker.clear(s.playerSpirit.getId());
            PendingPhysicalSkill.clear(s.playerSpirit.getId());
            s.playerSpirit.syncCombatMp(0, 0);
        }
        if (s.npcEntity != null) {
            SkillCooldownTracker.clear(s.npcEntity.getId());
            PendingPhysicalSkill.clear(s.npcEntity.getId());
            s.npcEntity.syncCombatMp(0, 0);
        }

        // Both flags use isAlive and are taken before releaseNpc, which may discard the NPC;
        // npcDead is only logged, and playerSpiritDead gates the win branch.
        boolean npcDead = (s.npcEntity == null) || !s.npcEntity.isAlive();
        boolean playerSpiritDead = (s.playerSpirit == null) || !s.playerSpirit.isAlive();
        // A win requires the finished flag and playerWon. Timeouts and ties therefore fall into
        // the loss branch.
        boolean playerWon = s.state != null && s.state.finished && s.state.playerWon;

        releaseNpc(s);

        // 玩家胜利
        if (playerWon && !playerSpiritDead) {
            // 有 PVP 元数据走 PVP 结算,否则走 PVE 经验奖励
            if (s.pvpMeta != null) {
                MinecraftServer srv = p.level().getServer();
                ServerPlayer opponent = (srv == null) ? null : srv.getPlayerList().getPlayer(s.pvpMeta.opponentId());
                if (opponent != null) {
                    // settlePvp gets the winner first: here the challenger, in the loss branch the
                    // opponent.
                    PvpBattleService.settlePvp(p, opponent, s.pvpMeta.bet());
                    // 把最后几条战报发给对手
                    if (s.state != null && !s.state.log.isEmpty()) {
                        // Sends at most the last five log lines. A log of 3 entries starts at 0
                        // and sends all 3; a log of 12 sends entries 7 to 11.
                        int start = Math.max(0, s.state.log.size() - 5);
                        for (int i = start; i < s.state.log.size(); i++) {
                            opponent.sendSystemMessage(net.minecraft.network.chat.Component.literal("§7" + s.state.log.get(i)));
                        }
                    }
                } else {
                    p.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c对手已离线，本场 PVP 结算失败。"));
                }
            } else {
                // PVE:按等级差调整经验
                int diff = s.spiritData.level() - s.npcProfile.level();
                // Each level above the NPC cuts the multiplier by 0.15, clamped to 0.1–3.0. Spirit
                // Lv10 against NPC Lv12 gives diff −2, factor 1.3, 600 base and 780 EXP. Lv20
                // against Lv10 gives 1 − 1.5 = −0.5, clamped to 0.1, so 500 base yields 50.
                double factor = Math.max(0.1, Math.min(3.0, 1.0 - diff * 0.15));
                long baseExp = (long) s.npcProfile.level() * 50L;
                long expGained = Math.round(baseExp * factor);
                int levelsGained = s.spiritData.addExp(expGained);
                // The level shown is read after addExp, so it is the post-level-up value.
                p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                        "§a战斗胜利！+" + expGained + " EXP §7(NPC Lv" + s.npcProfile.level() + ", 你 Lv" + s.spiritData.level()
                                + ", ×" + String.format("%.2f", factor) + ")"
                                + (levelsGained > 0 ? " §6(升级 x" + levelsGained + ")" : "")));
                // The updated data object is written back to the player's attachment so the new
                // EXP and level are stored.
                p.setData(ModDataAttachments.SPIRIT_DATA, s.spiritData);
            }
            // 恢复精灵满血
            s.playerSpirit.setHealth(s.playerSpirit.getMaxHealth());
        } else {
            if (s.pvpMeta != null) {
                MinecraftServer srv = p.level().getServer();
                ServerPlayer opponent = (srv == null) ? null : srv.getPlayerList().getPlayer(s.pvpMeta.opponentId());
                if (opponent != null) {
                    PvpBattleService.settlePvp(opponent, p, s.pvpMeta.bet());
                    if (s.state != null && !s.state.log.isEmpty()) {
                        int start = Math.max(0, s.state.log.size() - 5);
                        for (int i = start; i < s.state.log.size(); i++) {
                            opponent.sendSystemMessage(net.minecraft.network.chat.Component.literal("§7" + s.state.log.get(i)));
                        }
                    }
                    // In PVP, releaseNpc has kept the target's spirit, so it is still alive and is
                    // healed to full after winning.
                    if (s.npcEntity != null && s.npcEntity.isAlive()) {
                        s.npcEntity.setHealth(s.npcEntity.getMaxHealth());
                    }
                } else {
                    p.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c对手已离线，本场 PVP 结算失败。"));
                }
            } else {
                p.sendSystemMessage(net.minecraft.network.chat.Component.literal("§c战斗失败，无奖励"));
            }
        }

        // 退出战斗模式并解除无敌
        if (s.playerSpirit != null && s.playerSpirit.isAlive()) {
            s.playerSpirit.exitCombatMode();
            s.playerSpirit.setInvulnerable(false);
        }
        p.setInvulnerable(false);
        // The arena is looked up by the session's stored player rather than the freshly fetched
        // one.
        ChallengeArenaManager.removeArena(s.player);

        BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.51] Battle finished player={} npcDead={} spiritDead={} playerWon={} rounds={}",
                p.getName().getString(), npcDead, playerSpiritDead, playerWon,
                s.state != null ? s.state.round : -1);
    }

    /**
     * 战斗结束或中止时处理 npcEntity。PVE 的 NPC 直接移除;PVP 时它是对手自己的精灵:
     * 只退出战斗,不移除,清掉挑战者头衔;若仍在准备期,撤销准备期设的无敌与停 AI。
     */
    private static void releaseNpc(BattleSession s) {
        // A dead or removed NPC needs no cleanup in either mode.
        if (s.npcEntity == null || !s.npcEntity.isAlive()) return;
        if (s.pvpMeta == null) {
            // The PVE NPC belongs to the battle and is removed from the world.
            s.npcEntity.discard();
            return;
        }
        s.npcEntity.exitCombatMode();
        s.npcEntity.setCustomName(null);
        // A positive value means the countdown was still running, so its invulnerability and AI
        // stop are undone; after prep (−1) they were already undone.
        if (s.preBattleEndTick > 0L) {
            s.npcEntity.setInvulnerable(false);
            s.npcEntity.setNoAi(false);
        }
    }

    // =================================================================
    //  Session record
    // =================================================================

    public static final class BattleSession {
        /**
         * The player object captured at start; onLevelTick uses it to pick the level and fetches
         * the live player by UUID for everything else.
         */
        public final ServerPlayer player;
        public final BreadSpiritEntity playerSpirit;
        public final BreadSpiritEntity npcEntity;
        public final ChallengeNpcFactory.NpcProfile npcProfile;
        public final SpiritPlayerData spiritData;
        public final PveBattleSimulator.BattleState state;
        /**
         * Stays 0 until the first round tick after prep; elapsed time, the timeout, MP and
         * anti-stuck timing all count from it.
         */
        public long startTick = 0L;
        public long lastRoundTick = 0L;
        /**
         * Index into state.log of the next entry not yet sent to the player.
         */
        public int lastLogSize = 0;
        /** 战前 3 秒准备结束的服务器 tick。0=未启动,正数=到该 tick 时开始战斗,-1=准备期已结束。 */
        public long preBattleEndTick = 0L;
        /** PVP 战斗元数据(null=非 PVP 模式,PVE 走 spiritData 奖励;非 null=走 PVP 结算) */
        public PvpBattleMeta pvpMeta = null;

        /**
         * Package-private, so sessions are created by startBattle, registerPvpSession or other
         * code in this package.
         */
        BattleSession(ServerPlayer player, BreadSpiritEntity playerSpirit,
                      BreadSpiritEntity npcEntity, ChallengeNpcFactory.NpcProfile npcProfile,
                      SpiritPlayerData spiritData, PveBattleSimulator.BattleState state) {
            this.player = player;
            this.playerSpirit = playerSpirit;
            this.npcEntity = npcEntity;
            this.npcProfile = npcProfile;
            this.spiritData = spiritData;
            this.state = state;
        }
    }

    /**
     * 按两个实体查找战斗 session(不分顺序)。
     */
    public static BattleSession findSessionForEntities(BreadSpiritEntity a, BreadSpiritEntity b) {
        // Entities are compared by identity, in either order, with a linear scan over all active
        // sessions.
        if (a == null || b == null) return null;
        for (BattleSession s : ACTIVE_BATTLES.values()) {
            if (s.playerSpirit != null && s.npcEntity != null) {
                if ((s.playerSpirit == a && s.npcEntity == b) || (s.npcEntity == a && s.playerSpirit == b)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Buff/Debuff 持续状态 tick(每个服务器 tick 调用)。
     * 处理灼烧持续伤害、冰冻/麻痹视觉粒子等。
     */
    private static void tickBuffDebuffs(BattleSession s, long now, ServerLevel level) {
        // Finished states are skipped, so no damage over time happens during the post-death wait.
        if (s == null || s.state == null || s.state.finished) return;

        // Each debuff list affects its own side's entity: player debuffs hit playerSpirit, NPC
        // debuffs hit npcEntity.
        tickOneSide(s, s.state.playerDebuffs, true, s.playerSpirit, now, level);
        tickOneSide(s, s.state.npcDebuffs, false, s.npcEntity, now, level);

        // 清理过期 debuff
        BattleDebuff.purgeExpired(s.state.playerDebuffs, now);
        BattleDebuff.purgeExpired(s.state.npcDebuffs, now);
    }

    private static void tickOneSide(BattleSession s, List<BattleDebuff> list, boolean isPlayer,
                                    BreadSpiritEntity victim, long now, ServerLevel level) {
        // A missing or dead victim skips every effect, including particles.
        if (list == null || list.isEmpty() || victim == null || !victim.isAlive()) return;
        for (BattleDebuff d : list) {
            switch (d.type) {
                case BURN -> {
                    // nextTickTime throttles burn to one hit every 10 ticks; the first hit lands
                    // on the first tick it is checked.
                    if (now >= d.nextTickTime) {
                        d.nextTickTime = now + 10L; // 0.5 秒跳一次
                        // Each hit takes 3% of max health. A 40-HP victim loses 1.2 every half
                        // second (2.4 per second), and the floating number shows the truncated
                        // value 1.
                        float dmg = victim.getMaxHealth() * 0.03f;
                        float newHp = Math.max(0f, victim.getHealth() - dmg);
                        // Health is clamped to 0. At 0, isDeadOrDying is true, so the death check
                        // on the next tick ends the fight.
                        victim.setHealth(newHp);
                        // The state HP is mirrored as a truncated long, so the simulator's HP
                        // follows the entity after burn damage.
                        if (isPlayer) s.state.playerHp = (long) newHp;
                        else s.state.npcHp = (long) newHp;
                        // 灼烧粒子
                        level.sendParticles(ParticleTypes.FLAME,
                                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                                victim.getZ(), 6, 0.3, 0.4, 0.3, 0.03);
                        // 灼烧伤害飘字
                        PveBattleSimulator.spawnDamageArmorStand(level, victim,
                                (int) dmg, false, false, false);
                    }
                }
                // For this and the cases below, only particles are spawned here, timed by game
                // time modulo a fixed period; freeze shows snowflakes every 5 ticks.
                case FREEZE -> {
                    if (now % 5 == 0) {
                        level.sendParticles(ParticleTypes.SNOWFLAKE,
                                victim.getX(), victim.getY() + victim.getBbHeight() * 0.8,
                                victim.getZ(), 3, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                case SLOW -> {
                    if (now % 10 == 0) {
                        level.sendParticles(ParticleTypes.SMOKE,
                                victim.getX(), victim.getY() + 0.1, victim.getZ(),
                                3, 0.4, 0.05, 0.4, 0.01);
                    }
                }
                case PARALYZE -> {
                    if (now % 8 == 0) {
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                                victim.getX(), victim.getY() + victim.getBbHeight() * 0.7,
                                victim.getZ(), 4, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                case CORRODE -> {
                    if (now % 10 == 0) {
                        level.sendParticles(ParticleTypes.DUST_PLUME,
                                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                                victim.getZ(), 3, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                case WEAKEN -> {
                    if (now % 10 == 0) {
                        level.sendParticles(ParticleTypes.MYCELIUM,
                                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                                victim.getZ(), 3, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                // All three buff types share one green-particle effect every 12 ticks.
                case BUFF_ATK, BUFF_DEF, BUFF_SPD -> {
                    if (now % 12 == 0) {
                        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                                victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                                victim.getZ(), 2, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                // Any other debuff type has no per-tick effect in this method.
                default -> {}
            }
        }
    }
}
