/*
 * Turns a shop's rack contents and stored sales data into at most three short advice lines and
 * renders them in three forms: one plain string, one styled chat component, or one styled
 * component per line. collectAdviceItems gathers raw items from the rack's slot offers and from
 * ShopBindingData. compactAdvice then drops repeats, sorts by type priority and truncates, and
 * every renderer reads only that compacted list. No state is kept between calls, so the result
 * depends only on the block entity and data passed in.
 */
package com.pribevik.bakeries_sim.shop;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ShopAdviceService {
    /**
     * Each complaint needs this many fair-price sales to recover; with progress 1 the hint says 2
     * remain, and remaining is clamped to at least 1, so a progress of 3 or more still reads 1.
     */
    public static final long REPUTATION_RECOVERY_REQUIRED_SALES = 3L;
    /**
     * Appears only in the suggested-price text; prices from this value up to 79 produce no price
     * advice at all.
     */
    public static final long FAIR_PRICE_MAX_RMB = 60L;
    public static final long HIGH_PRICE_COMPLAINT_RMB = 80L;
    /**
     * Applied after sorting, so the lowest-priority items are the ones cut.
     */
    public static final int MAX_ADVICE_LINES = 3;

    private ShopAdviceService() {}

    /**
     * The empty-case sentence must stay identical to the literal in isDefaultNormalAdvice, which
     * is how that sentence is recognised as meaning nothing to report.
     */
    public static String shopAdvice(BlockEntity be, ShopBindingData data) {
        List<AdviceItem> items = compactAdvice(be, data);
        if (items.isEmpty()) {
            return "经营正常，继续保持合理定价和补货。";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append("；");
            sb.append('[').append(items.get(i).type().tag()).append("] ").append(items.get(i).text());
        }
        return sb.toString();
    }

    /**
     * Same layout as shopAdvice, but each tag takes its type's colour and the body is plain white
     * with no keyword highlighting.
     */
    public static Component shopAdviceComponent(BlockEntity be, ShopBindingData data) {
        List<AdviceItem> items = compactAdvice(be, data);
        if (items.isEmpty()) {
            return Component.literal("经营正常，继续保持合理定价和补货。").withStyle(Style.EMPTY.applyFormat(ChatFormatting.WHITE));
        }
        MutableComponent out = Component.empty();
        Component separator = Component.literal("；").withStyle(Style.EMPTY.applyFormat(ChatFormatting.DARK_GRAY));
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                out.append(separator);
            }
            AdviceType type = items.get(i).type();
            MutableComponent tag = Component.literal("[" + type.tag() + "]").withStyle(type.tagStyle());
            MutableComponent body = Component.literal(" " + items.get(i).text())
                    .withStyle(Style.EMPTY.applyFormat(ChatFormatting.WHITE));
            out.append(tag).append(body);
        }
        return out;
    }

    /**
     * 逐条建议，带高亮。[补货] 等标签走专属颜色，正文里的数字/面包名/关键状态
     * 在 normal 底色上单独着色。
     */
    public static List<Component> shopAdviceLines(BlockEntity be, ShopBindingData data) {
        List<AdviceItem> items = compactAdvice(be, data);
        if (items.isEmpty()) {
            // Unlike the other two renderers, this one gives no default sentence when there is no
            // advice; it returns an empty list.
            return List.of();
        }
        List<Component> out = new ArrayList<>(items.size());
        for (AdviceItem item : items) {
            AdviceType type = item.type();
            MutableComponent line = Component.literal("[" + type.tag() + "]").withStyle(type.tagStyle())
                    .append(Component.literal(" "))
                    .append(highlightBody(item.text(), type));
            out.add(line);
        }
        return out;
    }

    /** 把正文里的数字（含 ￥ 后的数字）、关键词和面包名做单独着色 */
    private static MutableComponent highlightBody(String text, AdviceType type) {
        Style normal = Style.EMPTY.applyFormat(ChatFormatting.WHITE);
        Style num = Style.EMPTY.applyFormat(ChatFormatting.YELLOW).applyFormat(ChatFormatting.BOLD);
        Style danger = Style.EMPTY.applyFormat(ChatFormatting.RED).applyFormat(ChatFormatting.BOLD);
        Style item = Style.EMPTY.applyFormat(ChatFormatting.GREEN);
        MutableComponent out = Component.empty();
        if (text == null || text.isEmpty()) {
            return out;
        }
        // Each pass emits one segment, tried in a fixed order: a run of digits (optionally led by
        // '￥'), then a danger word, then a bread name, then a plain run. A lone '￥' with no digits
        // after it still counts as a segment because j has already moved past it.
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            // 数字（连续）一律 num 色
            if (c == '￥' || (c >= '0' && c <= '9')) {
                int j = i;
                if (c == '￥') j++;
                while (j < n && text.charAt(j) >= '0' && text.charAt(j) <= '9') j++;
                if (j > i) {
                    out.append(Component.literal(text.substring(i, j)).withStyle(num));
                    i = j;
                    continue;
                }
            }
            // 关键词：售空/投诉/缺货/不定价/偏高/补（用危险色）
            String[] dangerWords = {"售空", "投诉", "缺货", "不定价", "偏高", "补 "};
            boolean matched = false;
            for (String w : dangerWords) {
                if (text.regionMatches(i, w, 0, w.length())) {
                    out.append(Component.literal(w).withStyle(danger));
                    i += w.length();
                    matched = true;
                    break;
                }
            }
            if (matched) continue;
            // 面包名
            String[] itemWords = {"面包", "贝果", "可颂", "蛋塔", "司康"};
            for (String w : itemWords) {
                if (text.regionMatches(i, w, 0, w.length())) {
                    out.append(Component.literal(w).withStyle(item));
                    i += w.length();
                    matched = true;
                    break;
                }
            }
            if (matched) continue;
            // 默认 normal：吃到下一个数字/关键词为止，至少吃 1 个字符
            int j = i + 1;
            while (j < n) {
                char cc = text.charAt(j);
                if (cc == '￥' || (cc >= '0' && cc <= '9')) break;
                boolean wouldMatch = false;
                for (String w : dangerWords) {
                    if (text.regionMatches(j, w, 0, w.length())) { wouldMatch = true; break; }
                }
                if (!wouldMatch) {
                    for (String w : itemWords) {
                        if (text.regionMatches(j, w, 0, w.length())) { wouldMatch = true; break; }
                    }
                }
                if (wouldMatch) break;
                j++;
            }
            out.append(Component.literal(text.substring(i, j)).withStyle(normal));
            i = j;
        }
        return out;
    }

    private static List<AdviceItem> compactAdvice(BlockEntity be, ShopBindingData data) {
        List<AdviceItem> items = collectAdviceItems(be, data);
        if (items.isEmpty()) {
            return List.of();
        }

        // A LinkedHashSet keeps the first item for each type-plus-key pair. For example, OUT
        // "rack" and OUT "hot:x" are both kept, while a second PRICE "slot2" would be dropped.
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        List<AdviceItem> deduped = new ArrayList<>();
        for (AdviceItem item : items) {
            String dedupKey = item.type().name() + "|" + item.key();
            if (seen.add(dedupKey)) {
                deduped.add(item);
            }
        }
        // List.sort is stable, so items of equal priority keep their collection order, which means
        // slot order for price advice.
        deduped.sort((a, b) -> Integer.compare(a.type().priority(), b.type().priority()));
        if (deduped.size() > MAX_ADVICE_LINES) {
            // The result is a subList view backed by deduped and is returned as is.
            deduped = deduped.subList(0, MAX_ADVICE_LINES);
        }
        return deduped;
    }

    /**
     * Treats null, blank or the default sentence as "nothing to report".
     */
    public static boolean isDefaultNormalAdvice(String advice) {
        return advice == null || advice.isBlank() || advice.equals("经营正常，继续保持合理定价和补货。");
    }

    public static String productProductionPlan(BlockEntity be, ShopBindingData data) {
        if (data == null) {
            return "";
        }
        // Only for a sellable container is the plan built from the live rack offers; otherwise
        // data plans from its own records.
        if (be instanceof Container rack && ShopContainerProfiles.isSellableContainer(be.getBlockState().getBlock())) {
            return data.productProductionPlan(RackOfferInspector.inspect(be, rack));
        }
        return data.productProductionPlan();
    }

    private static List<AdviceItem> collectAdviceItems(BlockEntity be, ShopBindingData data) {
        List<AdviceItem> out = new ArrayList<>();
        List<RackOfferInspector.SlotOffer> offers = List.of();
        boolean rackKnown = false;
        // rackKnown means the offers were actually inspected, which can still yield an empty list;
        // the stock checks below depend on that difference.
        if (be instanceof Container rack && ShopContainerProfiles.isSellableContainer(be.getBlockState().getBlock())) {
            offers = RackOfferInspector.inspect(be, rack);
            rackKnown = true;
        }

        if (rackKnown) {
            for (RackOfferInspector.SlotOffer offer : offers) {
                // Slots are zero-based internally and shown one-based, so slot 0 reads as "第1格".
                int slotNo = offer.slot() + 1;
                if (offer.state() == RackOfferInspector.OfferState.NO_PRICE) {
                    out.add(new AdviceItem(AdviceType.PRICE, "slot" + slotNo,
                            "第" + slotNo + "格还没标价，先标价。"));
                    // An unpriced slot gets only the labelling advice and skips the high-price
                    // check.
                    continue;
                }
                // Only READY offers are checked. A price of 85 meets the threshold and produces
                // "¥85 偏高，建议降到 ¥60 以下".
                if (offer.state() == RackOfferInspector.OfferState.READY && offer.price() >= HIGH_PRICE_COMPLAINT_RMB) {
                    out.add(new AdviceItem(AdviceType.PRICE, "slot" + slotNo,
                            "第" + slotNo + "格 ¥" + offer.price() + " 偏高，建议降到 ¥" + FAIR_PRICE_MAX_RMB + " 以下。"));
                }
            }
            // Added only when the rack has offers but none are ready; an empty offer list skips
            // this line.
            if (!offers.isEmpty() && RackOfferInspector.readyCount(offers) <= 0L) {
                out.add(new AdviceItem(AdviceType.OUT, "rack", "当前没有可卖商品，先补货。"));
            }
        }

        if (data != null) {
            Optional<ShopBindingData.HotSlowSummary> hsOpt = data.productHotSlow();
            if (hsOpt.isPresent()) {
                ShopBindingData.HotSlowSummary hs = hsOpt.get();
                if (rackKnown) {
                    long hotStock = readyStockOf(offers, hs.hotItem());
                    // With a known rack, an empty offer list counts as the hot item being sold
                    // out. Stock 1 asks to restock max(1, 4-1)=3, stock 2 asks for 2, and 3 or
                    // more becomes a plain HOT note.
                    if (offers.isEmpty() || hotStock <= 0L) {
                        out.add(new AdviceItem(AdviceType.OUT, "hot:" + hs.hotItem(), hs.hotName() + "已售空，先补货。"));
                    } else if (hotStock <= 2L) {
                        long need = Math.max(1L, 4L - hotStock);
                        out.add(new AdviceItem(AdviceType.RESTOCK, "hot:" + hs.hotItem(),
                                hs.hotName() + "快卖完了，优先补 " + need + " 个。"));
                    } else {
                        out.add(new AdviceItem(AdviceType.HOT, "hot:" + hs.hotItem(),
                                hs.hotName() + "卖得快，可多备一点。"));
                    }
                } else {
                    // Without rack inspection the stock is unknown, so only the HOT note is given.
                    out.add(new AdviceItem(AdviceType.HOT, "hot:" + hs.hotItem(),
                            hs.hotName() + "卖得快，可多备一点。"));
                }
                // The slow note is added whether or not the rack was inspected.
                if (hs.hasSlow()) {
                    out.add(new AdviceItem(AdviceType.SLOW, "slow:" + hs.slowItem(),
                            hs.slowName() + "动得慢，可先少做。"));
                }
            }

            if (data.complaintCount() > 0L) {
                // Negative progress is treated as 0. With any progress the hint shows how many
                // sales remain; at 0 it shows the complaint count and the recovery rule instead.
                long progress = Math.max(0L, data.reputationRecoveryProgress());
                long remaining = Math.max(1L, REPUTATION_RECOVERY_REQUIRED_SALES - progress);
                if (progress > 0L) {
                    out.add(new AdviceItem(AdviceType.HINT, "reputation",
                            "口碑恢复中，还差 " + remaining + " 单合理价成交。"));
                } else {
                    out.add(new AdviceItem(AdviceType.HINT, "reputation",
                            "已有 " + data.complaintCount() + " 次投诉，连续 " + REPUTATION_RECOVERY_REQUIRED_SALES + " 单合理价可修复 1 次。"));
                }
            }
        }

        return out;
    }

    private static long readyStockOf(List<RackOfferInspector.SlotOffer> offers, String itemId) {
        // Returns 0 for a missing list or a blank item id, so the caller's "hotStock <= 0" branch
        // treats it as sold out.
        if (offers == null || offers.isEmpty() || itemId == null || itemId.isBlank()) return 0L;
        long total = 0L;
        for (RackOfferInspector.SlotOffer offer : offers) {
            // Sums the counts of READY slots whose item id string equals itemId; other states and
            // null ids are skipped.
            if (offer.state() != RackOfferInspector.OfferState.READY || offer.itemId() == null) continue;
            if (itemId.equals(offer.itemId().toString())) {
                total += offer.count();
            }
        }
        return total;
    }

    /**
     * key only serves, together with type, to identify duplicates in compactAdvice.
     */
    private record AdviceItem(AdviceType type, String key, String text) {}

    /**
     * A lower priority number sorts first, so restock advice comes before out-of-stock, price,
     * hot, slow and hint lines.
     */
    private enum AdviceType {
        RESTOCK(1, "补货", Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD)),
        OUT(2, "缺货", Style.EMPTY.applyFormat(ChatFormatting.RED).applyFormat(ChatFormatting.BOLD)),
        PRICE(3, "定价", Style.EMPTY.applyFormat(ChatFormatting.YELLOW).applyFormat(ChatFormatting.BOLD)),
        HOT(4, "热卖", Style.EMPTY.applyFormat(ChatFormatting.GREEN).applyFormat(ChatFormatting.BOLD)),
        SLOW(5, "动销", Style.EMPTY.applyFormat(ChatFormatting.AQUA).applyFormat(ChatFormatting.BOLD)),
        HINT(6, "提示", Style.EMPTY.applyFormat(ChatFormatting.GRAY).applyFormat(ChatFormatting.BOLD));

        private final int priority;
        private final String tag;
        private final Style tagStyle;

        AdviceType(int priority, String tag, Style tagStyle) {
            this.priority = priority;
            this.tag = tag;
            this.tagStyle = tagStyle;
        }

        int priority() {
            return priority;
        }

        String tag() {
            return tag;
        }

        Style tagStyle() {
            return tagStyle;
        }
    }
}
