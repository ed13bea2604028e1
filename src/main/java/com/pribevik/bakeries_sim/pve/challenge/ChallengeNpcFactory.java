/*
 * Builds a random challenge opponent from a ticket tier and the player's level, keeping no state
 * between calls. generate maps the ticket to an NPC rarity and draws a name from that rarity's
 * fixed pool. It picks a skin from the SWEET_DOUGH skin library, a level from the tier's rule, and
 * one or two RARE skills. It then spreads 3 points per level above 1 across four stats at random
 * and packs the result into an immutable NpcProfile.
 */
package com.pribevik.bakeries_sim.pve.challenge;

import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 挑战NPC工厂。
 *
 * <p>按挑战券档位动态生成虚拟 NPC 面包灵：
 * 名字从稀有度对应的名字池抽取，皮肤从甜面团皮肤库随机选取，
 * 等级由券档位和玩家等级决定，属性点按等级随机分配。
 *
 * <p><b>券档位等级规则</b>：
 * <ul>
 *   <li><b>新手票（100迪克）</b>：玩家等级 -2~+2，限制在 1~20</li>
 *   <li><b>中级票（500迪克）</b>：玩家等级 +5（浮动 ±3），至少 20</li>
 *   <li><b>高级票（2000迪克）</b>：玩家等级 +15（浮动 ±3），至少 40</li>
 *   <li><b>大师票（5000迪克）</b>：玩家等级 +30（浮动 ±3），至少 60</li>
 * </ul>
 */
public final class ChallengeNpcFactory {

    private ChallengeNpcFactory() {}

    // ═══════════════════════════════════════════
    //  挑战券档位（Ticket Tier）
    // ═══════════════════════════════════════════

    /**
     * 挑战券档位——按金额分四档，每档对应一个 NPC 稀有度。
     */
    public enum Ticket {
        /** 100迪克 — 新手对手 */
        NOVICE("挑战券·初级", 100L, Rarity.COMMON),
        /** 500迪克 — 稀有对手 */
        INTERMEDIATE("挑战券·中级", 500L, Rarity.RARE),
        /** 2000迪克 — 史诗对手 */
        ADVANCED("挑战券·高级", 2000L, Rarity.EPIC),
        /** 5000迪克 — 传说对手 */
        MASTER("挑战券·大师", 5000L, Rarity.LEGENDARY);

        /**
         * These values are fixed per constant; npcRarity is what generate uses to choose the name
         * pool and the rarity shown on the profile.
         */
        private final String displayName;
        private final long priceRmb;
        private final Rarity npcRarity;

        Ticket(String displayName, long priceRmb, Rarity npcRarity) {
            this.displayName = displayName;
            this.priceRmb = priceRmb;
            this.npcRarity = npcRarity;
        }

        public String displayName() { return displayName; }
        public long priceRmb() { return priceRmb; }
        public Rarity npcRarity() { return npcRarity; }
    }

    // ═══════════════════════════════════════════
    //  NPC 稀有度（NPC Rarity）
    // ═══════════════════════════════════════════

    /**
     * NPC 稀有度——影响名字池和显示（名称、符号、颜色）。
     */
    public enum Rarity {
        /**
         * Each constant carries a display name, a symbol that headerText places before that name,
         * and a colour value exposed through colorRgb.
         */
        COMMON("普通", "·", 0xFFAAAAAA),
        RARE("稀有", "★", 0xFF55AAFF),
        EPIC("史诗", "★★", 0xFFAA55FF),
        LEGENDARY("传说", "★★★", 0xFFFFAA00);

        private final String displayName;
        private final String symbol;
        private final int colorRgb;

        Rarity(String displayName, String symbol, int colorRgb) {
            this.displayName = displayName;
            this.symbol = symbol;
            this.colorRgb = colorRgb;
        }

        public String displayName() { return displayName; }
        public String symbol() { return symbol; }
        public int colorRgb() { return colorRgb; }
    }

    // ═══════════════════════════════════════════
    //  名字池（Name Pools）
    // ═══════════════════════════════════════════

    private static final List<String> COMMON_NAMES = List.of(
            "面团小子·初号", "面包小子·探索者", "面粉团·游侠",
            "烤面包·战士", "酵母球·守卫");
    /**
     * All four pools are immutable and non-empty, which pickName relies on because nextInt needs a
     * positive bound.
     */
    private static final List<String> RARE_NAMES = List.of(
            "抹茶面团·剑客", "巧克力小子·暗黑", "蜂蜜吐司·宗师",
            "奶油泡芙·舞者");
    private static final List<String> EPIC_NAMES = List.of(
            "黄金可颂·王者", "黑麦面包·传说", "焦糖布丁·秘使",
            "草莓蛋糕·使者");
    private static final List<String> LEGENDARY_NAMES = List.of(
            "时光面包·永恒", "星空吐司·幻梦");

    // ═══════════════════════════════════════════
    //  profile 生成（主入口）
    // ═══════════════════════════════════════════

    /**
     * 按券档位生成 NPC 面包灵属性配置。
     *
     * @param ticket      挑战券档位（决定 NPC 稀有度 + 等级规则）
     * @param playerLevel 玩家当前面包灵等级（各档等级以此为基准浮动）
     * @return NPC 属性配置
     */
    public static NpcProfile generate(Ticket ticket, int playerLevel) {
        // Each thread gets its own generator, so concurrent calls from different threads share no
        // random state.
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        Rarity rarity = ticket.npcRarity();

        String name = pickName(rarity, rng);
        String skinId = pickRandomSkin();

        // 各档在玩家等级基础上浮动，并设有等级下限
        int npcLevel = switch (ticket) {
            // nextInt(-2, 3) yields -2 to 2 because the upper bound is exclusive. At player level
            // 19 the raw range is 17–21, and the cap makes it 17–20. At player level 0 it is -2 to
            // 2, lifted to 1–2. Novice is the only tier with an upper cap.
            case NOVICE     -> Math.max(1, Math.min(20, playerLevel + rng.nextInt(-2, 3)));
            // nextInt(-3, 4) yields -3 to 3. At player level 10 the raw range is 12–18, so the
            // floor of 20 makes the NPC exactly level 20; at player level 30 it is 32–38.
            case INTERMEDIATE -> Math.max(20, playerLevel + 5 + rng.nextInt(-3, 4));
            case ADVANCED   -> Math.max(40, playerLevel + 15 + rng.nextInt(-3, 4));
            case MASTER     -> Math.max(60, playerLevel + 30 + rng.nextInt(-3, 4));
        };
        // A final floor of 1 is applied whichever branch ran, keeping the point count below from
        // going negative.
        npcLevel = Math.max(1, npcLevel);

        // NPC 技能：技能 1 必有，技能 2 随机出现，均取 RARE 技能
        SpiritSkill skill1 = pickRandomSkillByRarity(SpiritSkill.SkillRarity.RARE, rng);
        // The second skill is drawn independently half the time, so it can equal skill1, and
        // activeSkill2 is otherwise null.
        SpiritSkill skill2 = rng.nextBoolean() ? pickRandomSkillByRarity(SpiritSkill.SkillRarity.RARE, rng) : null;

        // ── 属性自动分配（基于 NPC 等级） ──────────
        // 每级 3 个属性点，逐点随机分配到四项属性
        int pointsToAllocate = (npcLevel - 1) * 3;
        int npcPower = 0, npcSpeed = 0, npcLuck = 0, npcBaking = 0;
        for (int i = 0; i < pointsToAllocate; i++) {
            // nextInt(4) yields 0 to 3, so every point lands in exactly one stat and the four
            // stats always sum to pointsToAllocate.
            switch (rng.nextInt(4)) {
                case 0 -> npcPower++;
                case 1 -> npcSpeed++;
                case 2 -> npcLuck++;
                case 3 -> npcBaking++;
            }
        }

        return new NpcProfile(name, skinId, rarity, npcLevel, skill1, skill2,
                npcPower, npcSpeed, npcLuck, npcBaking);
    }

    // ═══════════════════════════════════════════
    //  内部工具方法
    // ═══════════════════════════════════════════

    private static String pickName(Rarity rarity, ThreadLocalRandom rng) {
        List<String> pool = switch (rarity) {
            case COMMON     -> COMMON_NAMES;
            case RARE       -> RARE_NAMES;
            case EPIC       -> EPIC_NAMES;
            case LEGENDARY  -> LEGENDARY_NAMES;
        };
        // The index is drawn uniformly, so every name in the pool is equally likely.
        return pool.get(rng.nextInt(pool.size()));
    }

    /** 从甜面团皮肤库随机抽取一个 skin ID，无可用皮肤时回退至默认。 */
    private static String pickRandomSkin() {
        List<SpiritSkinLibrary.SkinEntry> skins = SpiritSkinLibrary.skinsFor(SpiritType.SWEET_DOUGH);
        // An empty library returns the default skin for the same type instead of indexing an empty
        // list.
        if (skins.isEmpty()) return SpiritSkinLibrary.defaultSkinFor(SpiritType.SWEET_DOUGH);
        // This uses the current thread's ThreadLocalRandom directly, which is the same generator
        // that generate passes around on that thread.
        SpiritSkinLibrary.SkinEntry pick = skins.get(ThreadLocalRandom.current().nextInt(skins.size()));
        return pick.id();
    }

    /** 按稀有度随机抽一个技能，无匹配时回退为 KNEAD_CHARGE。 */
    private static SpiritSkill pickRandomSkillByRarity(
            SpiritSkill.SkillRarity rarity, ThreadLocalRandom rng) {
        // The bucket is rebuilt on each call by scanning every SpiritSkill value, so any skill
        // whose rarity() matches is eligible without further changes here.
        ArrayList<SpiritSkill> bucket = new ArrayList<>();
        for (SpiritSkill s : SpiritSkill.values()) {
            if (s.rarity() == rarity) bucket.add(s);
        }
        // The fallback skill is returned without checking its rarity.
        if (bucket.isEmpty()) return SpiritSkill.KNEAD_CHARGE;
        return bucket.get(rng.nextInt(bucket.size()));
    }

    // ═══════════════════════════════════════════
    //  NpcProfile record
    // ═══════════════════════════════════════════

    /**
     * NPC 面包灵完整配置。
     *
     * @param name        NPC 名字
     * @param skinId      面包灵皮肤 ID
     * @param rarity      NPC 稀有度（决定名字池和显示颜色）
     * @param level       NPC 等级（驱动属性自动分配）
     * @param activeSkill1 NPC 主动技能 1
     * @param activeSkill2 NPC 主动技能 2（可能为 null）
     * @param power       自动分配的力量属性
     * @param speed       自动分配的速度属性
     * @param luck        自动分配的幸运属性
     * @param baking      自动分配的摸尸术属性
     */
    public record NpcProfile(
            String name,
            String skinId,
            Rarity rarity,
            int level,
            SpiritSkill activeSkill1,
            SpiritSkill activeSkill2,
            int power, int speed, int luck, int baking
    ) {
        /** 用于显示的等级文本，如"Lv.3  ★稀有"。 */
        public String headerText() {
            // A level 3 RARE profile gives "Lv.3  ★稀有": two spaces after the level, then the
            // symbol joined directly to the rarity name.
            return "Lv." + level + "  " + rarity.symbol() + rarity.displayName();
        }
    }
}
