/*
 * Picks what a customer orders. generateForRack keeps only the rack offers that are READY and have
 * an item id. If none remain, it falls back to generate, which draws uniformly from a fixed
 * candidate pool and prices the item from its path length. Otherwise chooseSocialOrPreferredOffer
 * tries items close to a socially mentioned one, then items that suit the mood, then any offer,
 * and it may return null to mean the customer orders nothing. Every order built here has a count
 * of 1.
 */
package com.pribevik.bakeries_sim.order;

import com.pribevik.bakeries_sim.shop.RackOfferInspector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 订单生成器：按甜品台现货、顾客心情与社交影响生成订单。
 */
public final class OrderGenerator {

    /** 候选订购池。 */
    private static final List<Identifier> CANDIDATES = List.of(
            Identifier.fromNamespaceAndPath("bakeries", "bagel"),
            Identifier.fromNamespaceAndPath("bakeries", "baguette"),
            Identifier.fromNamespaceAndPath("bakeries", "berry_bagel"),
            Identifier.fromNamespaceAndPath("bakeries", "berry_bread"),
            Identifier.fromNamespaceAndPath("bakeries", "brown_sugar_roll"),
            Identifier.fromNamespaceAndPath("bakeries", "croissant"),
            Identifier.fromNamespaceAndPath("bakeries", "egg_tart"),
            Identifier.fromNamespaceAndPath("bakeries", "focaccia"),
            Identifier.fromNamespaceAndPath("bakeries", "iced_latte"),
            Identifier.fromNamespaceAndPath("bakeries", "toast")
    );

    private OrderGenerator() {}

    /** 生成订单（固定候选池 + 基础报价）。 */
    public static CustomerOrder generate(RandomSource random) {
        Identifier itemId = CANDIDATES.get(random.nextInt(CANDIDATES.size()));
        int count = 1;
        long price = suggestedPrice(itemId);
        return new CustomerOrder(itemId, count, price);
    }

    /**
     * 根据甜品台现货生成订单。
     *
     * <p>架上没有可订购商品时退回 {@link #generate}；顾客不接受任何现货时返回 {@code null}。
     * 价格取自甜品台报价。
     */
    public static CustomerOrder generateForRack(RandomSource random, BlockEntity blockEntity, Container rack) {
        // Defaults the mood to "easy", which the final refusal roll in
        // chooseSocialOrPreferredOffer never applies to.
        return generateForRack(random, blockEntity, rack, "easy");
    }

    public static CustomerOrder generateForRack(RandomSource random, BlockEntity blockEntity, Container rack, String customerMood) {
        // A null influence item skips the social step entirely.
        return generateForRack(random, blockEntity, rack, customerMood, null);
    }

    public static CustomerOrder generateForRack(RandomSource random, BlockEntity blockEntity, Container rack,
                                                String customerMood, Identifier socialInfluenceItem) {
        List<RackOfferInspector.SlotOffer> available = availableRackOffers(blockEntity, rack);
        if (available.isEmpty()) return generate(random);
        RackOfferInspector.SlotOffer offer = chooseSocialOrPreferredOffer(random, available, customerMood, socialInfluenceItem);
        // Null is passed through to the caller as a refusal rather than replaced by a fallback
        // order.
        if (offer == null) return null;
        // The price comes from the rack's own offer, not from suggestedPrice.
        return new CustomerOrder(offer.itemId(), 1, offer.price());
    }

    public static boolean hasRackOffers(BlockEntity blockEntity, Container rack) {
        return !availableRackOffers(blockEntity, rack).isEmpty();
    }

    private static RackOfferInspector.SlotOffer chooseSocialOrPreferredOffer(RandomSource random,
                                                          List<RackOfferInspector.SlotOffer> available,
                                                          String customerMood, Identifier socialInfluenceItem) {
        List<RackOfferInspector.SlotOffer> sociallyMentioned = new ArrayList<>();
        if (socialInfluenceItem != null) {
            for (RackOfferInspector.SlotOffer offer : available) {
                if (offer.itemId() != null && sameOrSimilarProduct(offer.itemId(), socialInfluenceItem)) {
                    sociallyMentioned.add(offer);
                }
            }
        }
        // Even when mentioned items exist, there is a 35% chance of falling through to the mood
        // step.
        if (!sociallyMentioned.isEmpty() && random.nextFloat() < 0.65F) {
            return sociallyMentioned.get(random.nextInt(sociallyMentioned.size()));
        }

        List<RackOfferInspector.SlotOffer> preferred = new ArrayList<>();
        for (RackOfferInspector.SlotOffer offer : available) {
            if (matchesPreference(customerMood, offer.itemId())) preferred.add(offer);
        }
        // When the 75% roll fails, the pick below is uniform over all offers, so preferred offers
        // can still be chosen.
        if (!preferred.isEmpty() && random.nextFloat() < 0.75F) {
            return preferred.get(random.nextInt(preferred.size()));
        }
        // Any mood other than "easy", including an unknown string, refuses 40% of the time, but
        // only when nothing on the rack suits it.
        if (preferred.isEmpty() && !customerMood.equals("easy") && random.nextFloat() < 0.4F) return null;
        return available.get(random.nextInt(available.size()));
    }

    /**
     * Returns true for an exact id match or for a family match. A mention containing "berry"
     * accepts any candidate whose path contains "berry" (berry_bread mentioned, berry_bagel
     * accepted), and likewise for "latte". The family check ignores namespaces, and "berry" is
     * checked before "latte".
     */
    private static boolean sameOrSimilarProduct(Identifier candidate, Identifier mentioned) {
        if (candidate.equals(mentioned)) return true;
        String candidatePath = candidate.getPath();
        String mentionedPath = mentioned.getPath();
        if (mentionedPath.contains("berry")) return candidatePath.contains("berry");
        if (mentionedPath.contains("latte")) return candidatePath.contains("latte");
        return false;
    }

    private static boolean matchesPreference(String customerMood, Identifier itemId) {
        if (itemId == null) return false;
        String path = itemId.getPath();
        // Matching mixes contains and equals. hurry's contains("bagel") accepts berry_bagel and
        // whole_wheat_bagel, while bargain's exact match accepts only plain bagel. The default
        // branch covers "easy" and any unrecognised mood.
        return switch (customerMood) {
            case "hurry" -> path.contains("toast") || path.contains("bagel") || path.contains("latte") || path.equals("iced_american");
            case "picky" -> path.contains("croissant") || path.contains("egg_tart") || path.contains("focaccia")
                    || path.contains("berry") || path.equals("pineapple_oil") || path.equals("cream_bingle_coffee")
                    || path.equals("matcha_parfait") || path.equals("taro_milk");
            case "bargain" -> path.equals("bagel") || path.equals("toast") || path.equals("baguette") || path.equals("brown_sugar_roll");
            default -> path.contains("bread") || path.contains("bagel") || path.contains("toast")
                    || path.equals("pineapple_bun") || path.equals("ciabatta");
        };
    }

    /** 返回当前架上处于 READY 状态且有物品 id 的报价。 */
    private static List<RackOfferInspector.SlotOffer> availableRackOffers(BlockEntity blockEntity, Container rack) {
        List<RackOfferInspector.SlotOffer> available = new ArrayList<>();
        for (RackOfferInspector.SlotOffer offer : RackOfferInspector.inspect(blockEntity, rack)) {
            if (offer.state() == RackOfferInspector.OfferState.READY && offer.itemId() != null) available.add(offer);
        }
        return available;
    }

    /** 基础报价：按物品路径长度估算。 */
    private static long suggestedPrice(Identifier itemId) {
        // Example: croissant has a 9-character path, giving 20 + 9 × 2 = 38; iced_latte (10
        // characters) gives 40.
        return 20L + ((long) itemId.getPath().length()) * 2L;
    }
}
