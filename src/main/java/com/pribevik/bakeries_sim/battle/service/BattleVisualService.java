/*
 * Replays a finished BattleResult to one player as titles, chat messages, particles and sounds.
 * playResult sends an opening title, walks the logs in order, gives each action its own message
 * colour, particle burst and sometimes a sound, and then shows the outcome title. sendSummary is a
 * shorter variant that sends one title set and prints every log line to chat, passive triggers
 * included. The private helpers send title, subtitle and animation packets over the player's
 * connection and emit particles and sounds at the player's position in the level. Effects are
 * placed at the viewer whichever side acted.
 */
package com.pribevik.bakeries_sim.battle.service;

import com.pribevik.bakeries_sim.battle.model.BattleParticipant;
import com.pribevik.bakeries_sim.battle.model.BattleResult;
import com.pribevik.bakeries_sim.battle.model.BattleRoundLog;
import com.pribevik.bakeries_sim.battle.model.BattleSide;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * 负责在玩家客户端还原战斗的视觉表现：
 * - 标题/副标题消息（通过 ClientboundSetTitleText 等网络包）
 * - 粒子效果（直接在服务端 level 上生成，客户端自动看到）
 * - 音效（在玩家位置 playSound）
 */
public final class BattleVisualService {

    private BattleVisualService() {
    }

    /**
     * 在玩家客户端还原一场战斗结果。
     * 先显示战斗开始标题，然后逐条发送回合日志及效果，最后显示胜负标题。
     */
    public static void playResult(
            ServerLevel level,
            ServerPlayer viewer,
            BattleResult result,
            BattleParticipant self,
            BattleParticipant opponent,
            boolean isLeft
    ) {
        // 战斗开始标题
        sendTitle(viewer, "战斗开始！", ChatFormatting.YELLOW);
        // The subtitle is sent after the title and before the timing packet, which sets the fade
        // timings for the text already sent.
        sendSubtitle(viewer, self.name() + " VS " + opponent.name(), ChatFormatting.WHITE);
        // Timings are in ticks: 10 to fade in, 40 to stay and 10 to fade out.
        sendTitleAnimation(viewer, 10, 40, 10);
        playSound(level, viewer, SoundEvents.NOTE_BLOCK_PLING.value());

        // 逐回合展示
        List<BattleRoundLog> logs = result.logs();
        // Every log is sent within this one call with no delay between entries, so the title
        // packets sent in the loop and after it overwrite one another and only the last one stays
        // visible.
        for (int i = 0; i < logs.size(); i++) {
            BattleRoundLog log = logs.get(i);
            String prefix = "[" + log.round() + "回合] ";
            // A critical hit switches both attack and skill messages to gold.
            ChatFormatting damageColor = log.critical() ? ChatFormatting.GOLD : ChatFormatting.RED;
            ChatFormatting healColor = ChatFormatting.GREEN;
            ChatFormatting guardColor = ChatFormatting.GRAY;

            // 被动触发的日志没有动作
            if (log.action() == null) {
                // Passive-trigger logs have a null action, and switching on null would throw, so
                // they are skipped here; sendSummary still prints them.
                continue;
            }
            switch (log.action()) {
                case BASIC_ATTACK -> {
                    viewer.sendSystemMessage(Component.literal(prefix + log.text()).withStyle(damageColor));
                    spawnParticlesAround(level, viewer, ParticleTypes.CRIT, 8);
                    if (log.critical()) {
                        sendTitle(viewer, "暴击！", ChatFormatting.GOLD);
                        playSound(level, viewer, SoundEvents.PLAYER_ATTACK_CRIT);
                    }
                }
                case SPIRIT_SKILL -> {
                    // Every SPIRIT_SKILL log, including heals and shields, uses the damage colour.
                    viewer.sendSystemMessage(Component.literal(prefix + log.text()).withStyle(damageColor));
                    // Particle choice is based on keywords in the log text, not on the skill's
                    // kind.
                    spawnSkillParticles(level, viewer, log, self);
                    if (log.critical()) {
                        sendTitle(viewer, "技能暴击！", ChatFormatting.GOLD);
                        playSound(level, viewer, SoundEvents.PLAYER_ATTACK_CRIT);
                    }
                }
                case FOCUS_BAKE -> {
                    viewer.sendSystemMessage(Component.literal(prefix + log.text()).withStyle(healColor));
                    spawnParticlesAround(level, viewer, ParticleTypes.HEART, 6);
                    playSound(level, viewer, SoundEvents.EXPERIENCE_ORB_PICKUP);
                }
                case GUARD -> {
                    viewer.sendSystemMessage(Component.literal(prefix + log.text()).withStyle(guardColor));
                    spawnParticlesAround(level, viewer, ParticleTypes.BUBBLE, 5);
                }
            }
        }

        // 胜负结果标题
        String hpSummary = self.name() + " HP=" + self.hp() + " / " + opponent.name() + " HP=" + opponent.hp();
        // The win and loss branches replace this subtitle with the result summary, so only a draw
        // keeps the HP line.
        sendSubtitle(viewer, hpSummary, ChatFormatting.WHITE);

        if (result.draw()) {
            sendTitle(viewer, "平局", ChatFormatting.GRAY);
            playSound(level, viewer, SoundEvents.NOTE_BLOCK_BASS.value());
        } else {
            // isLeft tells which battle side the viewer's participant fought on.
            boolean won = (isLeft && result.winner() == BattleSide.LEFT)
                    || (!isLeft && result.winner() == BattleSide.RIGHT);
            if (won) {
                sendTitle(viewer, "胜利！", ChatFormatting.GREEN);
                sendSubtitle(viewer, result.summary(), ChatFormatting.GREEN);
                spawnParticlesAround(level, viewer, ParticleTypes.FIREWORK, 20);
                playSound(level, viewer, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE);
            } else {
                sendTitle(viewer, "失败...", ChatFormatting.RED);
                sendSubtitle(viewer, result.summary(), ChatFormatting.RED);
                playSound(level, viewer, SoundEvents.NOTE_BLOCK_BASS.value());
            }
        }

        // The final timing holds the outcome title longer: 60 ticks on screen and 20 to fade out.
        sendTitleAnimation(viewer, 10, 60, 20);
    }

    /**
     * 发送简短的战斗总结。
     */
    public static void sendSummary(ServerPlayer viewer, BattleResult result) {
        sendTitle(viewer, "模拟完成", ChatFormatting.YELLOW);
        sendSubtitle(viewer, result.summary(), ChatFormatting.WHITE);
        sendTitleAnimation(viewer, 5, 30, 5);
        // 详细日志发到聊天栏
        for (BattleRoundLog log : result.logs()) {
            // Unlike playResult, this loop prints every log entry, including those with a null
            // action.
            viewer.sendSystemMessage(Component.literal("[" + log.round() + "回合] " + log.text()));
        }
        viewer.sendSystemMessage(Component.literal("结果：" + result.summary()));
    }

    private static void sendTitle(ServerPlayer player, String text, ChatFormatting color) {
        // Title packets go straight to this player's connection, so only the viewer sees them.
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal(text).withStyle(color)));
    }

    private static void sendSubtitle(ServerPlayer player, String text, ChatFormatting color) {
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal(text).withStyle(color)));
    }

    private static void sendTitleAnimation(ServerPlayer player, int fadeIn, int stay, int fadeOut) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
    }

    private static void playSound(ServerLevel level, ServerPlayer player, SoundEvent sound) {
        Vec3 pos = player.position();
        // Passing null as the excluding player means the level plays the sound to every nearby
        // listener, the viewer included.
        level.playSound(null, pos.x, pos.y, pos.z, sound, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private static void spawnParticlesAround(ServerLevel level, ServerPlayer player, ParticleOptions particle, int count) {
        Vec3 pos = player.position();
        // Particles spawn 1.5 blocks above the player's feet, spread 0.5 on each axis, with speed
        // 0.1.
        level.sendParticles(particle, pos.x, pos.y + 1.5, pos.z, count, 0.5, 0.5, 0.5, 0.1);
    }

    /**
     * 根据日志文本选择合适的粒子效果。
     * 技能为中文描述，通过关键词匹配选择粒子。
     */
    private static void spawnSkillParticles(ServerLevel level, ServerPlayer player, BattleRoundLog log, BattleParticipant self) {
        ParticleOptions particle = ParticleTypes.ENCHANTED_HIT;

        String text = log.text();
        // 根据文字内容中的关键词判断：火焰、雪花、治疗或护盾粒子
        if (text.contains("火") || text.contains("炎") || text.contains("烤")) {
            particle = ParticleTypes.FLAME;
        } else if (text.contains("冰") || text.contains("冻") || text.contains("雪")) {
            particle = ParticleTypes.SNOWFLAKE;
        } else if (text.contains("治") || text.contains("疗") || text.contains("回")) {
            particle = ParticleTypes.HAPPY_VILLAGER;
        } else if (text.contains("盾") || text.contains("护") || text.contains("防")) {
            particle = ParticleTypes.BUBBLE;
        }

        spawnParticlesAround(level, player, particle, 10);
    }
}
