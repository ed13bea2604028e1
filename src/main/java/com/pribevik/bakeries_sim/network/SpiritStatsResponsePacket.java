/*
 * Sends a full snapshot of a player's spirit from server to client. It holds level and experience,
 * current stats, equipped slots, learned skills and passives with their levels, challenge ticket
 * counts, name, skin and points allocated per stat. from builds the snapshot from
 * SpiritPlayerData, and write and read encode all 30 components in declaration order. On the
 * client, handle logs a few values and passes the packet to the registered ClientHandler, if any.
 * That handler can decode the learned lists with parsedLearnedSkills and parsedLearnedPassives.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.stats.SkillLoadout;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 服务端 → 客户端：灵宠属性与技能数据同步。 */
public record SpiritStatsResponsePacket(
        int level, long exp, long expToNext, int availablePoints,
        long hp, int atk, int def, int spd, int crPercent, int evaPercent, int mp,
        String activeSlot0, String activeSlot1,
        String passiveSlot0, String passiveSlot1,
        String learnedSkillsCsv,
        String learnedPassivesCsv,
        int ticketNovice, int ticketIntermediate, int ticketAdvanced, int ticketMaster,
        String spiritName, String skinId,
        int bonusHp, int bonusAtk, int bonusDef, int bonusSpd, int bonusCr, int bonusEva, int bonusMp
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SpiritStatsResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath("bakeries_sim", "spirit_stats_response"));

    /**
     * Both directions go through the write and read helpers below, so every field change must be
     * made in both.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritStatsResponsePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> write(buf, packet),
                    buf -> read(buf)
            );

    /**
     * The field is volatile so a handler set from another thread is seen by the queued work. While
     * it is null, incoming snapshots are only logged and then dropped.
     */
    private static volatile ClientHandler CLIENT_HANDLER = null;
    public interface ClientHandler { void onStats(SpiritStatsResponsePacket pkt); }
    public static void setClientHandler(ClientHandler handler) { CLIENT_HANDLER = handler; }
    public static void clearClientHandler() { CLIENT_HANDLER = null; }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SpiritStatsResponsePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [SpiritStats] S2C received: level={}, hp={}, atk={}, skills={}",
                    packet.level(), packet.hp(), packet.atk(), packet.learnedSkillsCsv());
            // Reading the field once into a local means a clearClientHandler call between the
            // check and the call cannot cause a null dereference.
            ClientHandler handler = CLIENT_HANDLER;
            if (handler != null) handler.onStats(packet);
        });
    }

    /**
     * The skill and passive slot indices 0 and 1 and the four ticket keys are the only ones copied
     * into the packet.
     */
    public static SpiritStatsResponsePacket from(SpiritPlayerData data) {
        SpiritStats s = data.stats();
        SkillLoadout l = data.loadout();
        // A null or blank custom name falls back to a fixed default name.
        String name = (data.customName() != null && !data.customName().isBlank()) ?
                data.customName() : "面包小子";
        // The crit and evasion fractions are sent as rounded whole percents, for example getCr()
        // 0.125 gives 12.5, which Math.round makes 13. An empty slot is sent as an empty string.
        // The bonus fields carry allocated points per stat, not computed stat values.
        return new SpiritStatsResponsePacket(
                data.level(), data.exp(), data.expToNext(), data.availablePoints(),
                s.getHp(), s.getAtk(), s.getDef(), s.getSpd(),
                (int)Math.round(s.getCr() * 100.0), (int)Math.round(s.getEva() * 100.0), s.getMp(),
                l.getActive(0) == null ? "" : l.getActive(0).name(),
                l.getActive(1) == null ? "" : l.getActive(1).name(),
                l.getPassive(0) == null ? "" : l.getPassive(0).name(),
                l.getPassive(1) == null ? "" : l.getPassive(1).name(),
                serializeSkillLv(l.getLearnedSkills(), l),
                serializePassiveLv(l.getLearnedPassives(), l),
                data.getChallengeTicketCount("novice"),
                data.getChallengeTicketCount("intermediate"),
                data.getChallengeTicketCount("advanced"),
                data.getChallengeTicketCount("master"),
                name, data.skinId(),
                s.getAllocPoints(SpiritStats.Stat.HP), s.getAllocPoints(SpiritStats.Stat.ATK),
                s.getAllocPoints(SpiritStats.Stat.DEF), s.getAllocPoints(SpiritStats.Stat.SPD),
                s.getAllocPoints(SpiritStats.Stat.CR), s.getAllocPoints(SpiritStats.Stat.EVA),
                s.getAllocPoints(SpiritStats.Stat.MP));
    }

    /**
     * Builds "NAME:level" entries joined by commas, for example two skills at levels 2 and 1 give
     * "A:2,B:1". A comma is added only before entries after the first, so an empty list yields "".
     */
    private static String serializeSkillLv(List<SpiritSkill> list, SkillLoadout l) {
        StringBuilder sb = new StringBuilder();
        for (SpiritSkill sk : list) {
            if (sb.length() > 0) sb.append(",");
            sb.append(sk.name()).append(":").append(l.getSkillLevel(sk));
        }
        return sb.toString();
    }

    private static String serializePassiveLv(List<SpiritPassive> list, SkillLoadout l) {
        StringBuilder sb = new StringBuilder();
        for (SpiritPassive p : list) {
            if (sb.length() > 0) sb.append(",");
            sb.append(p.name()).append(":").append(l.getPassiveLevel(p));
        }
        return sb.toString();
    }

    /**
     * Null strings are written as "", so a decoded packet never holds null strings. The length
     * limits (64, 2048, 32) must match the ones used in read, and writeUtf rejects longer strings,
     * for example a spirit name over 32 characters.
     */
    private static void write(RegistryFriendlyByteBuf buf, SpiritStatsResponsePacket p) {
        buf.writeVarInt(p.level()); buf.writeVarLong(p.exp()); buf.writeVarLong(p.expToNext());
        buf.writeVarInt(p.availablePoints());
        buf.writeVarLong(p.hp()); buf.writeVarInt(p.atk()); buf.writeVarInt(p.def());
        buf.writeVarInt(p.spd()); buf.writeVarInt(p.crPercent()); buf.writeVarInt(p.evaPercent());
        buf.writeVarInt(p.mp());
        buf.writeUtf(p.activeSlot0() != null ? p.activeSlot0() : "", 64);
        buf.writeUtf(p.activeSlot1() != null ? p.activeSlot1() : "", 64);
        buf.writeUtf(p.passiveSlot0() != null ? p.passiveSlot0() : "", 64);
        buf.writeUtf(p.passiveSlot1() != null ? p.passiveSlot1() : "", 64);
        buf.writeUtf(p.learnedSkillsCsv() != null ? p.learnedSkillsCsv() : "", 2048);
        buf.writeUtf(p.learnedPassivesCsv() != null ? p.learnedPassivesCsv() : "", 2048);
        buf.writeVarInt(p.ticketNovice()); buf.writeVarInt(p.ticketIntermediate());
        buf.writeVarInt(p.ticketAdvanced()); buf.writeVarInt(p.ticketMaster());
        buf.writeUtf(p.spiritName() != null ? p.spiritName() : "", 32);
        buf.writeUtf(p.skinId() != null ? p.skinId() : "", 64);
        buf.writeVarInt(p.bonusHp()); buf.writeVarInt(p.bonusAtk()); buf.writeVarInt(p.bonusDef());
        buf.writeVarInt(p.bonusSpd()); buf.writeVarInt(p.bonusCr()); buf.writeVarInt(p.bonusEva());
        buf.writeVarInt(p.bonusMp());
    }

    /**
     * The argument order follows the record components exactly, and the read calls run left to
     * right in the same order as write.
     */
    private static SpiritStatsResponsePacket read(RegistryFriendlyByteBuf buf) {
        return new SpiritStatsResponsePacket(
                buf.readVarInt(), buf.readVarLong(), buf.readVarLong(), buf.readVarInt(),
                buf.readVarLong(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(64), buf.readUtf(64), buf.readUtf(64), buf.readUtf(64),
                buf.readUtf(2048), buf.readUtf(2048),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(32), buf.readUtf(64),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    /**
     * Each element is a two-item array holding the name and the level still as text.
     */
    public List<String[]> parsedLearnedSkills() { return parseCsv(learnedSkillsCsv); }
    public List<String[]> parsedLearnedPassives() { return parseCsv(learnedPassivesCsv); }

    /**
     * An entry is kept only if it splits on ":" into exactly two parts. For example "A:2,B,C:1:x"
     * yields only ["A","2"]. A null or blank input returns an empty list.
     */
    private static List<String[]> parseCsv(String csv) {
        List<String[]> result = new ArrayList<>();
        if (csv == null || csv.isBlank()) return result;
        for (String entry : csv.split(",")) {
            String[] kv = entry.split(":");
            if (kv.length == 2) result.add(new String[]{kv[0], kv[1]});
        }
        return result;
    }
}
