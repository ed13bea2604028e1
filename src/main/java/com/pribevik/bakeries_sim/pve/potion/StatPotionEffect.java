package com.pribevik.bakeries_sim.pve.potion;

import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Rolls the per-stat point changes of a stat potion and applies them to the
 * spirit's potion bonus. The potion can INCREASE or DECREASE the total point
 * pool, or move one point between two stats.
 */
public final class StatPotionEffect {

    public enum Type {
        SMALL ("属性药剂(小)", 500L, -1, 3),
        LARGE ("属性药剂(大)", 1000L, 0, 5);

        private final String displayName;
        private final long priceRmb;
        private final int minDelta;
        private final int maxDelta;

        Type(String displayName, long priceRmb, int minDelta, int maxDelta) {
            this.displayName = displayName;
            this.priceRmb = priceRmb;
            this.minDelta = minDelta;
            this.maxDelta = maxDelta;
        }
        public String displayName() { return displayName; }
        public long priceRmb() { return priceRmb; }
        public int minDelta() { return minDelta; }
        public int maxDelta() { return maxDelta; }
    }

    public record PotionResult(Map<SpiritStats.Stat, Integer> deltas, int newPityCounter) {
        public String describe() {
            StringBuilder sb = new StringBuilder();
            int shown = 0;
            for (var stat : deltas.keySet()) {
                int v = deltas.get(stat);
                if (v == 0) continue;
                if (shown > 0) sb.append(", ");
                sb.append(cn(stat)).append(v > 0 ? "+" : "").append(v);
                shown++;
            }
            if (shown == 0) return "平局(未加点)";
            return sb.toString();
        }
        private static String cn(SpiritStats.Stat stat) {
            return switch (stat) {
                case HP -> "生命";
                case ATK -> "攻击";
                case DEF -> "防御";
                case SPD -> "速度";
                case CR -> "暴击";
                case EVA -> "闪避";
                case MP -> "法力";
            };
        }
    }

    /**
     * Consume one potion — roll the net point change and spread it over
     * randomly chosen stats as per-stat deltas.
     *
     * @return the potion result carrying the deltas and the given pity counter.
     */
    public static PotionResult consume(Type type, int pityCounter) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();

        int netTotal = rollNetTotal(type, rng);

        Map<SpiritStats.Stat, Integer> deltas = new EnumMap<>(SpiritStats.Stat.class);
        for (SpiritStats.Stat s : SpiritStats.Stat.values()) deltas.put(s, 0);

        List<SpiritStats.Stat> allStats = new ArrayList<>();
        for (SpiritStats.Stat s : SpiritStats.Stat.values()) {
            allStats.add(s);
        }

        if (netTotal == 0) {
            // "平局" — net zero change: one random stat +1, another random stat -1.
            shuffle(allStats, rng);
            deltas.put(allStats.get(0), +1);
            deltas.put(allStats.get(1), -1);
        } else if (netTotal > 0) {
            // Add netTotal points to random stats
            shuffle(allStats, rng);
            for (int i = 0; i < netTotal && i < allStats.size(); i++) {
                deltas.put(allStats.get(i), +1);
            }
        } else {
            // Remove |netTotal| points from random stats
            shuffle(allStats, rng);
            int need = -netTotal;
            for (int i = 0; i < need && i < allStats.size(); i++) {
                deltas.put(allStats.get(i), -1);
            }
        }

        return new PotionResult(deltas, pityCounter);
    }

    private static int rollNetTotal(Type type, ThreadLocalRandom rng) {
        int roll = rng.nextInt(100);
        if (type == Type.SMALL) {
            if (roll < 5)  return -1;  // -1 (5%)
            if (roll < 30) return 0;   // 平局 (25%)
            if (roll < 70) return 1;   // +1 (40%)
            if (roll < 95) return 2;   // +2 (25%)
            return 3;                  // +3 (5%)
        } else {
            if (roll < 10) return 0;   // 平局 (10%)
            if (roll < 30) return 1;   // +1 (20%)
            if (roll < 65) return 2;   // +2 (35%)
            if (roll < 90) return 3;   // +3 (25%)
            if (roll < 98) return 4;   // +4 (8%)
            return 5;                  // +5 (2%)
        }
    }

    private static <T> void shuffle(List<T> list, ThreadLocalRandom rng) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            T tmp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, tmp);
        }
    }

    /**
     * Apply potion deltas to the spirit's potion bonus.
     * Each add/remove call changes exactly one point on that stat.
     */
    public static void applyTo(Map<SpiritStats.Stat, Integer> deltas, SpiritStats stats) {
        for (var entry : deltas.entrySet()) {
            int delta = entry.getValue();
            for (int i = 0; i < Math.abs(delta); i++) {
                if (delta > 0) stats.addPotionBonus(entry.getKey());
                else if (delta < 0) stats.removePotionBonus(entry.getKey());
            }
        }
    }
}
