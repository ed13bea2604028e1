package com.pribevik.bakeries_sim.pve.skill;

import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Skill box gacha — with strict rarity and active/passive rules:
 *
 * <p>RARITY POOL:
 * <ul>
 *   <li>普通技能盒（100 RMB）: 普通 80%, 稀有 18%, 史诗 2%</li>
 *   <li>高级技能盒（500 RMB）: 普通 30%, 稀有 50%, 史诗 18%, 传说 2%</li>
 *   <li>终极技能盒（5000 RMB）: 必出传说</li>
 * </ul>
 *
 * <p>ACTIVE vs PASSIVE: 50/50 chance. Once rarity is rolled, we pick from the
 * chosen category at that rarity. If that category is empty at that tier, we
 * fall back to the other, and if still nothing, return a fixed default skill.
 */
public final class SkillBoxGacha {

    public enum Tier {
        NOVICE    ("普通技能盒",   100L),
        ADVANCED  ("高级技能盒",   500L),
        ULTIMATE  ("终极技能盒",   5000L);

        private final String displayName;
        private final long priceRmb;
        Tier(String displayName, long priceRmb) {
            this.displayName = displayName;
            this.priceRmb = priceRmb;
        }
        public String displayName() { return displayName; }
        public long priceRmb() { return priceRmb; }
    }

    public sealed interface OpenResult permits ActiveResult, PassiveResult {
        SpiritSkill.SkillRarity rarity();
        String displayName();
    }
    public record ActiveResult(SpiritSkill skill) implements OpenResult {
        public SpiritSkill.SkillRarity rarity() { return skill.rarity(); }
        public String displayName() { return skill.displayName(); }
    }
    public record PassiveResult(SpiritPassive passive) implements OpenResult {
        public SpiritSkill.SkillRarity rarity() { return passive.rarity(); }
        public String displayName() { return passive.displayName(); }
    }

    private SkillBoxGacha() {}

    public static OpenResult openBox(Tier tier) {
        // Ultimate box: always legendary
        SpiritSkill.SkillRarity rarity = (tier == Tier.ULTIMATE)
                ? SpiritSkill.SkillRarity.LEGENDARY
                : rollRarity(tier);

        // 50/50 active vs passive
        boolean pickPassive = ThreadLocalRandom.current().nextBoolean();

        if (pickPassive) {
            return tryPassive(rarity);
        } else {
            return tryActive(rarity);
        }
    }

    private static OpenResult tryActive(SpiritSkill.SkillRarity rarity) {
        SpiritSkill skill = randomActiveFromRarity(rarity);
        if (skill != null) return new ActiveResult(skill);
        // Fallback to passive at this rarity
        SpiritPassive passive = randomPassiveFromRarity(rarity);
        if (passive != null) return new PassiveResult(passive);
        // If truly nothing at this tier, fall back to a fixed default passive
        return new PassiveResult(SpiritPassive.FRESH_FROM_OVEN);
    }

    private static OpenResult tryPassive(SpiritSkill.SkillRarity rarity) {
        SpiritPassive passive = randomPassiveFromRarity(rarity);
        if (passive != null) return new PassiveResult(passive);
        SpiritSkill skill = randomActiveFromRarity(rarity);
        if (skill != null) return new ActiveResult(skill);
        return new ActiveResult(SpiritSkill.KNEAD_CHARGE);
    }

    private static SpiritSkill.SkillRarity rollRarity(Tier tier) {
        int roll = ThreadLocalRandom.current().nextInt(100);
        return switch (tier) {
            case NOVICE -> {
                if (roll < 80) yield SpiritSkill.SkillRarity.COMMON;
                if (roll < 98) yield SpiritSkill.SkillRarity.RARE;
                yield SpiritSkill.SkillRarity.EPIC;
            }
            case ADVANCED -> {
                if (roll < 30) yield SpiritSkill.SkillRarity.COMMON;
                if (roll < 80) yield SpiritSkill.SkillRarity.RARE;
                if (roll < 98) yield SpiritSkill.SkillRarity.EPIC;
                yield SpiritSkill.SkillRarity.LEGENDARY;
            }
            case ULTIMATE -> SpiritSkill.SkillRarity.LEGENDARY;
        };
    }

    private static SpiritSkill randomActiveFromRarity(SpiritSkill.SkillRarity rarity) {
        List<SpiritSkill> bucket = new ArrayList<>();
        for (SpiritSkill s : SpiritSkill.values()) {
            if (s.rarity() == rarity) bucket.add(s);
        }
        if (bucket.isEmpty()) return null;
        return bucket.get(ThreadLocalRandom.current().nextInt(bucket.size()));
    }

    private static SpiritPassive randomPassiveFromRarity(SpiritSkill.SkillRarity rarity) {
        List<SpiritPassive> bucket = new ArrayList<>();
        for (SpiritPassive p : SpiritPassive.values()) {
            if (p.rarity() == rarity) bucket.add(p);
        }
        if (bucket.isEmpty()) return null;
        return bucket.get(ThreadLocalRandom.current().nextInt(bucket.size()));
    }

    public static String probabilityText(Tier tier) {
        return switch (tier) {
            case NOVICE   -> "普通 80% / 稀有 18% / 史诗 2% (随机主/被)";
            case ADVANCED -> "普通 30% / 稀有 50% / 史诗 18% / 传说 2% (随机主/被)";
            case ULTIMATE -> "传说 100% (随机主/被)";
        };
    }
}
