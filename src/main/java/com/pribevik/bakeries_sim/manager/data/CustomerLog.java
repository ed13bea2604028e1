/*
 * Keeps running totals per customer name, plus a bounded, oldest-first list of visits that ended
 * without a purchase. Callers report events through the record methods, which create a customer's
 * entry the first time a name appears. The query methods build a new list or map from that state
 * on each call. serialize flattens both collections into dotted keys under one output. deserialize
 * clears everything and rebuilds from those same keys, skipping entries whose name or item id is
 * missing or cannot be parsed.
 */
package com.pribevik.bakeries_sim.manager.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 管理者的顾客档案.
 *
 * - 唯一顾客(按名字): 累计到访 / 购买 / 累计消费 / 商品购买分布
 * - 未满足到访: 最近 N 条记录
 */
public final class CustomerLog {

    /** 单个唯一顾客的累计数据(精简视图) */
    public static final class CustomerStat {
        /**
         * Only recordVisit increments this; a purchase does not count as a visit, so callers
         * report both events separately.
         */
        public int visitCount;
        public int purchaseCount;
        public long totalSpent;
        /** 各商品购买次数: itemId -> count */
        public final Map<Identifier, Integer> favoriteItems = new LinkedHashMap<>();
        public CustomerStat() {}
        public CustomerStat(int v, int p, long s) { visitCount = v; purchaseCount = p; totalSpent = s; }
    }

    /** 未完成购买的顾客记录(visit-only) */
    public record FailedVisit(String customerName, Identifier wantedItem, long tick) {}

    /**
     * Insertion order is first-seen order; serialize numbers customers in that order and
     * deserialize re-inserts them in it, so ties in topSpenders keep the same order across
     * reloads.
     */
    private final Map<String, CustomerStat> stats = new LinkedHashMap<>();
    private final List<FailedVisit> failedVisits = new ArrayList<>();

    /** 最多保留最近 N 条失败访问 */
    public static final int MAX_FAILED_VISITS = 20;

    /** 记一次到访 */
    public void recordVisit(String customerName) {
        // A name seen for the first time gets a zeroed entry, then its visit count goes up by one.
        stats.computeIfAbsent(customerName, k -> new CustomerStat()).visitCount++;
    }

    /** 记一次成功购买 */
    public void recordPurchase(String customerName, Identifier itemId, long price) {
        CustomerStat s = stats.computeIfAbsent(customerName, k -> new CustomerStat());
        s.purchaseCount++;
        s.totalSpent += price;
        // merge starts a new item at 1 and otherwise adds 1, so buying the same item twice gives a
        // count of 2.
        s.favoriteItems.merge(itemId, 1, Integer::sum);
    }

    /** 记一次未满足到访 */
    public void recordFailedVisit(String customerName, Identifier wantedItem, long tick) {
        // Appends at the end and then drops from the front, so the list keeps the newest
        // MAX_FAILED_VISITS; the 21st record evicts the oldest.
        failedVisits.add(new FailedVisit(customerName, wantedItem, tick));
        while (failedVisits.size() > MAX_FAILED_VISITS) failedVisits.remove(0);
    }

    /** 累计消费 top N */
    public List<Map.Entry<String, CustomerStat>> topSpenders(int n) {
        List<Map.Entry<String, CustomerStat>> list = new ArrayList<>(stats.entrySet());
        // List.sort is stable, so customers with equal totals stay in first-seen order; reversed
        // puts the largest total first.
        list.sort(Comparator.comparingLong((Map.Entry<String, CustomerStat> e) -> e.getValue().totalSpent).reversed());
        // Returns a view of the sorted copy; an n larger than the customer count yields all
        // customers, and an n of zero yields an empty list.
        return list.subList(0, Math.min(n, list.size()));
    }

    /** 全店所有顾客加总的"商品偏好"分布 */
    public Map<Identifier, Integer> aggregatePreferences() {
        Map<Identifier, Integer> agg = new HashMap<>();
        for (CustomerStat s : stats.values()) {
            for (Map.Entry<Identifier, Integer> e : s.favoriteItems.entrySet()) {
                // Sums counts across customers: one customer with bread 2 and another with bread 1
                // and cake 3 give bread 3 and cake 3. The HashMap result has no defined order.
                agg.merge(e.getKey(), e.getValue(), Integer::sum);
            }
        }
        return agg;
    }

    /** 最近未满足访问(按时间顺序, 旧到新) */
    public List<FailedVisit> recentFailedVisits() { return List.copyOf(failedVisits); }

    public int uniqueCustomerCount() { return stats.size(); }

    public void serialize(ValueOutput out) {
        // The count is written before the indexed entries so deserialize knows how many indices to
        // read.
        out.putInt("customers.count", stats.size());
        int i = 0;
        for (Map.Entry<String, CustomerStat> e : stats.entrySet()) {
            // Each customer's fields share a prefix such as customers.0., and favorites nest under
            // it as customers.0.fav.0.id and customers.0.fav.0.n.
            String p = "customers." + i + ".";
            out.putString(p + "name", e.getKey());
            out.putInt(p + "visit", e.getValue().visitCount);
            out.putInt(p + "purchase", e.getValue().purchaseCount);
            out.putLong(p + "spent", e.getValue().totalSpent);
            out.putInt(p + "fav.count", e.getValue().favoriteItems.size());
            int j = 0;
            for (Map.Entry<Identifier, Integer> f : e.getValue().favoriteItems.entrySet()) {
                // Item ids are stored as their string form and parsed back with Identifier.parse
                // on load.
                out.putString(p + "fav." + j + ".id", f.getKey().toString());
                out.putInt(p + "fav." + j + ".n", f.getValue());
                j++;
            }
            i++;
        }

        out.putInt("failed.count", failedVisits.size());
        for (int k = 0; k < failedVisits.size(); k++) {
            FailedVisit fv = failedVisits.get(k);
            out.putString("failed." + k + ".name", fv.customerName);
            out.putString("failed." + k + ".item", fv.wantedItem.toString());
            out.putLong("failed." + k + ".tick", fv.tick);
        }
    }

    public void deserialize(ValueInput in) {
        // Clearing first makes a load replace any data recorded before it rather than merge with
        // it.
        stats.clear();
        failedVisits.clear();
        int count = in.getIntOr("customers.count", 0);
        for (int i = 0; i < count; i++) {
            String p = "customers." + i + ".";
            String name = in.getStringOr(p + "name", "");
            // An empty name is treated as an absent entry and skipped, so a missing index does not
            // create a nameless customer.
            if (name.isEmpty()) continue;
            CustomerStat s = new CustomerStat(
                    in.getIntOr(p + "visit", 0),
                    in.getIntOr(p + "purchase", 0),
                    in.getLongOr(p + "spent", 0L)
            );
            int favCount = in.getIntOr(p + "fav.count", 0);
            for (int j = 0; j < favCount; j++) {
                String idStr = in.getStringOr(p + "fav." + j + ".id", "");
                int n = in.getIntOr(p + "fav." + j + ".n", 0);
                // Missing ids and non-positive counts are skipped, and an id that fails to parse
                // is dropped without failing the whole load.
                if (!idStr.isEmpty() && n > 0) {
                    try { s.favoriteItems.put(Identifier.parse(idStr), n); }
                    catch (Exception ignored) {}
                }
            }
            stats.put(name, s);
        }

        int fCount = in.getIntOr("failed.count", 0);
        for (int k = 0; k < fCount; k++) {
            String name = in.getStringOr("failed." + k + ".name", "");
            String itemStr = in.getStringOr("failed." + k + ".item", "");
            long tick = in.getLongOr("failed." + k + ".tick", 0L);
            // Entries lacking a name or an item are skipped; a missing tick falls back to 0.
            if (name.isEmpty() || itemStr.isEmpty()) continue;
            try {
                failedVisits.add(new FailedVisit(name, Identifier.parse(itemStr), tick));
            } catch (Exception ignored) {}
        }
    }
}
