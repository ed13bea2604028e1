/*
 * Declares every item of the bakeries_sim namespace on one NeoForge deferred register and hands
 * that register to the mod event bus. Each public field is a DeferredItem holder, and its item is
 * built later, when the registry event runs the factory given at declaration. The holders can be
 * referenced anywhere but resolve only after registration. The static initializer runs the field
 * declarations top to bottom and queues each entry before register(modBus) attaches the queue to
 * the bus. Quality foods go through one helper that pairs a registry name with a BreadQuality
 * tier, giving four tiers for each bread.
 */
package com.pribevik.bakeries_sim.registry;

import com.pribevik.bakeries_sim.item.BakingInsightItem;
import com.pribevik.bakeries_sim.item.QualityFoodItem;
import com.pribevik.bakeries_sim.item.ShopTagItem;
import com.pribevik.bakeries_sim.item.SpiritPassiveBookItem;
import com.pribevik.bakeries_sim.item.SpiritSkillBookItem;
import com.pribevik.bakeries_sim.item.ball.BreadBallEmptyItem;
import com.pribevik.bakeries_sim.item.ball.BreadBallFullItem;
import com.pribevik.bakeries_sim.item.permit.ShopPermitItem;
import com.pribevik.bakeries_sim.item.pve.ChallengeTicketItem;
import com.pribevik.bakeries_sim.item.pve.SkillBoxItem;
import com.pribevik.bakeries_sim.item.pve.StatPotionItem;
import com.pribevik.bakeries_sim.quality.BreadQuality;
import com.pribevik.bakeries_sim.quality.QualityFoodEffects;

import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 集中注册售货单、培养道具、分店执照、BUFF 书与品质物品。 */
public final class ModItems {
    /**
     * Created with the mod's namespace, so every name below becomes bakeries_sim:<name>. It must
     * stay declared above every field that uses it. Static initializers run in textual order, so a
     * field placed earlier would see ITEMS still null and fail with a NullPointerException during
     * class initialization.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("bakeries_sim");

    /**
     * registerItem hands the factory a fresh Item.Properties, and stacksTo(16) on it caps one
     * inventory slot at 16 shop tags. The factory runs once, when the register fills the item
     * registry, not when this field is initialized. Before that point, SHOP_TAG.get() has no item
     * to return.
     */
    public static final DeferredItem<ShopTagItem> SHOP_TAG = ITEMS.registerItem("shop_tag",
            p -> new ShopTagItem(p.stacksTo(16)));

    /**
     * Capped at 64 per slot, four times the cap of the tags and books around it.
     */
    public static final DeferredItem<BakingInsightItem> BAKING_INSIGHT = ITEMS.registerItem("baking_insight",
            p -> new BakingInsightItem(p.stacksTo(64)));

    /**
     * Skill and passive books share the shop tag's cap of 16. Each has its own item id, so the two
     * never merge into one stack.
     */
    public static final DeferredItem<SpiritSkillBookItem> SPIRIT_SKILL_BOOK = ITEMS.registerItem("spirit_skill_book",
            p -> new SpiritSkillBookItem(p.stacksTo(16)));

    public static final DeferredItem<SpiritPassiveBookItem> SPIRIT_PASSIVE_BOOK = ITEMS.registerItem("spirit_passive_book",
            p -> new SpiritPassiveBookItem(p.stacksTo(16)));

    /**
     * The field name and the registry name say branch_license, but the item class is
     * ShopPermitItem. stacksTo(1) makes each license fill a whole slot, so holding three takes
     * three slots.
     */
    public static final DeferredItem<ShopPermitItem> BRANCH_LICENSE = ITEMS.registerItem("branch_license",
            p -> new ShopPermitItem(p.stacksTo(1)));

    /**
     * Method references to a constructor that takes Item.Properties. The properties arrive
     * untouched, so stack size and every other setting for both bread balls come only from what
     * those constructors set.
     */
    public static final DeferredItem<BreadBallEmptyItem> BREAD_BALL_EMPTY = ITEMS.registerItem(
            "bread_ball_empty", BreadBallEmptyItem::new);
    public static final DeferredItem<BreadBallFullItem> BREAD_BALL_FULL = ITEMS.registerItem(
            "bread_ball_full", BreadBallFullItem::new);

    /**
     * Small and Large are nested types of StatPotionItem. Each is registered under its own id with
     * the same constructor-reference pattern as the bread balls.
     */
    public static final DeferredItem<StatPotionItem.Small> STAT_POTION_SMALL = ITEMS.registerItem(
            "stat_potion_small", StatPotionItem.Small::new);
    /**
     * Large has its own nested constructor, so it can differ from Small in anything that
     * constructor sets on the properties.
     */
    public static final DeferredItem<StatPotionItem.Large> STAT_POTION_LARGE = ITEMS.registerItem(
            "stat_potion_large", StatPotionItem.Large::new);

    /**
     * Three skill-box grades, each a nested class of SkillBoxItem with its own id. Adding a grade
     * means a new nested class plus a new line here with a new unique name.
     */
    public static final DeferredItem<SkillBoxItem.Novice> SKILL_BOX_NOVICE = ITEMS.registerItem(
            "skill_box_novice", SkillBoxItem.Novice::new);
    public static final DeferredItem<SkillBoxItem.Advanced> SKILL_BOX_ADVANCED = ITEMS.registerItem(
            "skill_box_advanced", SkillBoxItem.Advanced::new);
    public static final DeferredItem<SkillBoxItem.Ultimate> SKILL_BOX_ULTIMATE = ITEMS.registerItem(
            "skill_box_ultimate", SkillBoxItem.Ultimate::new);

    /**
     * Four ticket grades follow the same pattern. The string is the only link between a field and
     * its registry id, so renaming the string changes the stored id while the Java field keeps
     * compiling. Data that holds the old id then no longer finds this item.
     */
    public static final DeferredItem<ChallengeTicketItem.Novice> CHALLENGE_TICKET_NOVICE = ITEMS.registerItem(
            "challenge_ticket_novice", ChallengeTicketItem.Novice::new);
    public static final DeferredItem<ChallengeTicketItem.Intermediate> CHALLENGE_TICKET_INTERMEDIATE = ITEMS.registerItem(
            "challenge_ticket_intermediate",
            ChallengeTicketItem.Intermediate::new);
    public static final DeferredItem<ChallengeTicketItem.Advanced> CHALLENGE_TICKET_ADVANCED = ITEMS.registerItem(
            "challenge_ticket_advanced",
            ChallengeTicketItem.Advanced::new);
    public static final DeferredItem<ChallengeTicketItem.Master> CHALLENGE_TICKET_MASTER = ITEMS.registerItem(
            "challenge_ticket_master",
            ChallengeTicketItem.Master::new);

    /**
     * registerSimpleBlockItem makes a plain BlockItem with default properties and gives it the
     * path of the block's own registry name, so the item id always equals the block id. It takes
     * the DeferredBlock holder from ModBlocks and resolves it only at registration. The block
     * behind the holder must itself be registered, or this item has nothing to place.
     */
    public static final DeferredItem<BlockItem> QUALITY_REFRESHER = ITEMS.registerSimpleBlockItem(ModBlocks.QUALITY_REFRESHER);
    public static final DeferredItem<BlockItem> CUSTOMER_STATION = ITEMS.registerSimpleBlockItem(ModBlocks.CUSTOMER_STATION);
    public static final DeferredItem<BlockItem> MANAGER_STAND_MAT = ITEMS.registerSimpleBlockItem(ModBlocks.MANAGER_STAND_MAT);
    /**
     * The four block items stand alone; their order here only sets the order in which they are
     * queued.
     */
    public static final DeferredItem<BlockItem> RED_LANTERN = ITEMS.registerSimpleBlockItem(ModBlocks.RED_LANTERN);

    /**
     * First of 132 quality foods: 33 breads, each in four tiers (FINE, SUPERIOR, EXQUISITE,
     * ROYAL), named q_<bread>_<tier> with the tier in lowercase. Nothing checks that the suffix
     * matches the BreadQuality argument. When copying a block of four, change the name and the
     * tier together.
     */
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_FINE = registerQualityFood("q_bagel_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_SUPERIOR = registerQualityFood("q_bagel_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_EXQUISITE = registerQualityFood("q_bagel_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_ROYAL = registerQualityFood("q_bagel_royal", BreadQuality.ROYAL);
    /**
     * Whole wheat bagel is a separate bread from the plain bagel above. It has the same four tiers
     * but different ids, so the two never stack together, even at the same tier.
     */
    public static final DeferredItem<QualityFoodItem> Q_WHOLE_WHEAT_BAGEL_FINE = registerQualityFood("q_whole_wheat_bagel_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_WHOLE_WHEAT_BAGEL_SUPERIOR = registerQualityFood("q_whole_wheat_bagel_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_WHOLE_WHEAT_BAGEL_EXQUISITE = registerQualityFood("q_whole_wheat_bagel_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_WHOLE_WHEAT_BAGEL_ROYAL = registerQualityFood("q_whole_wheat_bagel_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_ROUND_BREAD_FINE = registerQualityFood("q_round_bread_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_ROUND_BREAD_SUPERIOR = registerQualityFood("q_round_bread_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_ROUND_BREAD_EXQUISITE = registerQualityFood("q_round_bread_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_ROUND_BREAD_ROYAL = registerQualityFood("q_round_bread_royal", BreadQuality.ROYAL);
    /**
     * Trace for one entry: q_berry_bread_royal becomes bakeries_sim:q_berry_bread_royal. When the
     * register fires, its factory asks QualityFoodEffects for the ROYAL food properties and builds
     * a QualityFoodItem that also holds ROYAL.
     */
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BREAD_FINE = registerQualityFood("q_berry_bread_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BREAD_SUPERIOR = registerQualityFood("q_berry_bread_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BREAD_EXQUISITE = registerQualityFood("q_berry_bread_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BREAD_ROYAL = registerQualityFood("q_berry_bread_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_CREAM_BREAD_FINE = registerQualityFood("q_cheese_cream_bread_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_CREAM_BREAD_SUPERIOR = registerQualityFood("q_cheese_cream_bread_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_CREAM_BREAD_EXQUISITE = registerQualityFood("q_cheese_cream_bread_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_CREAM_BREAD_ROYAL = registerQualityFood("q_cheese_cream_bread_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_BROWN_SUGAR_ROLL_FINE = registerQualityFood("q_brown_sugar_roll_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BROWN_SUGAR_ROLL_SUPERIOR = registerQualityFood("q_brown_sugar_roll_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BROWN_SUGAR_ROLL_EXQUISITE = registerQualityFood("q_brown_sugar_roll_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BROWN_SUGAR_ROLL_ROYAL = registerQualityFood("q_brown_sugar_roll_royal", BreadQuality.ROYAL);
    /**
     * Pineapple bun and pineapple oil are two breads, not tiers of one: their ids differ before
     * the tier suffix.
     */
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_BUN_FINE = registerQualityFood("q_pineapple_bun_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_BUN_SUPERIOR = registerQualityFood("q_pineapple_bun_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_BUN_EXQUISITE = registerQualityFood("q_pineapple_bun_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_BUN_ROYAL = registerQualityFood("q_pineapple_bun_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_OIL_FINE = registerQualityFood("q_pineapple_oil_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_OIL_SUPERIOR = registerQualityFood("q_pineapple_oil_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_OIL_EXQUISITE = registerQualityFood("q_pineapple_oil_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_PINEAPPLE_OIL_ROYAL = registerQualityFood("q_pineapple_oil_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_MEAT_FLOSS_BREAD_ROLL_FINE = registerQualityFood("q_meat_floss_bread_roll_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_MEAT_FLOSS_BREAD_ROLL_SUPERIOR = registerQualityFood("q_meat_floss_bread_roll_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_MEAT_FLOSS_BREAD_ROLL_EXQUISITE = registerQualityFood("q_meat_floss_bread_roll_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_MEAT_FLOSS_BREAD_ROLL_ROYAL = registerQualityFood("q_meat_floss_bread_roll_royal", BreadQuality.ROYAL);
    /**
     * The plain croissant and its dirty chocolate, salt and flat variants each get all four tiers,
     * sixteen ids in total.
     */
    public static final DeferredItem<QualityFoodItem> Q_CROISSANT_FINE = registerQualityFood("q_croissant_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_CROISSANT_SUPERIOR = registerQualityFood("q_croissant_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_CROISSANT_EXQUISITE = registerQualityFood("q_croissant_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_CROISSANT_ROYAL = registerQualityFood("q_croissant_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_DIRTY_CHOCO_CROISSANT_FINE = registerQualityFood("q_dirty_choco_croissant_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_DIRTY_CHOCO_CROISSANT_SUPERIOR = registerQualityFood("q_dirty_choco_croissant_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_DIRTY_CHOCO_CROISSANT_EXQUISITE = registerQualityFood("q_dirty_choco_croissant_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_DIRTY_CHOCO_CROISSANT_ROYAL = registerQualityFood("q_dirty_choco_croissant_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_SALT_CROISSANT_FINE = registerQualityFood("q_salt_croissant_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_SALT_CROISSANT_SUPERIOR = registerQualityFood("q_salt_croissant_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_SALT_CROISSANT_EXQUISITE = registerQualityFood("q_salt_croissant_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_SALT_CROISSANT_ROYAL = registerQualityFood("q_salt_croissant_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_FLAT_CROISSANT_FINE = registerQualityFood("q_flat_croissant_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_FLAT_CROISSANT_SUPERIOR = registerQualityFood("q_flat_croissant_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_FLAT_CROISSANT_EXQUISITE = registerQualityFood("q_flat_croissant_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_FLAT_CROISSANT_ROYAL = registerQualityFood("q_flat_croissant_royal", BreadQuality.ROYAL);
    /**
     * The next 40 entries are ten toast and country-bread names in four tiers each: toast, sliced
     * toast, baked sliced toast, honey-butter toast, cheese cocoa toast and its sliced form,
     * country bread slice and its honey-butter form, and the two mould toasts.
     */
    public static final DeferredItem<QualityFoodItem> Q_TOAST_FINE = registerQualityFood("q_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_TOAST_SUPERIOR = registerQualityFood("q_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_TOAST_EXQUISITE = registerQualityFood("q_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_TOAST_ROYAL = registerQualityFood("q_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_TOAST_FINE = registerQualityFood("q_sliced_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_TOAST_SUPERIOR = registerQualityFood("q_sliced_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_TOAST_EXQUISITE = registerQualityFood("q_sliced_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_TOAST_ROYAL = registerQualityFood("q_sliced_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_BAKE_SLICED_TOAST_FINE = registerQualityFood("q_bake_sliced_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BAKE_SLICED_TOAST_SUPERIOR = registerQualityFood("q_bake_sliced_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BAKE_SLICED_TOAST_EXQUISITE = registerQualityFood("q_bake_sliced_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BAKE_SLICED_TOAST_ROYAL = registerQualityFood("q_bake_sliced_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_TOAST_FINE = registerQualityFood("q_honey_butter_spread_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_TOAST_SUPERIOR = registerQualityFood("q_honey_butter_spread_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_TOAST_EXQUISITE = registerQualityFood("q_honey_butter_spread_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_TOAST_ROYAL = registerQualityFood("q_honey_butter_spread_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_COCOA_TOAST_FINE = registerQualityFood("q_cheese_cocoa_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_COCOA_TOAST_SUPERIOR = registerQualityFood("q_cheese_cocoa_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_COCOA_TOAST_EXQUISITE = registerQualityFood("q_cheese_cocoa_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_CHEESE_COCOA_TOAST_ROYAL = registerQualityFood("q_cheese_cocoa_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_CHEESE_COCOA_TOAST_FINE = registerQualityFood("q_sliced_cheese_cocoa_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_CHEESE_COCOA_TOAST_SUPERIOR = registerQualityFood("q_sliced_cheese_cocoa_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_CHEESE_COCOA_TOAST_EXQUISITE = registerQualityFood("q_sliced_cheese_cocoa_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_SLICED_CHEESE_COCOA_TOAST_ROYAL = registerQualityFood("q_sliced_cheese_cocoa_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_SLICE_FINE = registerQualityFood("q_country_bread_slice_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_SLICE_SUPERIOR = registerQualityFood("q_country_bread_slice_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_SLICE_EXQUISITE = registerQualityFood("q_country_bread_slice_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_SLICE_ROYAL = registerQualityFood("q_country_bread_slice_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_FINE = registerQualityFood("q_honey_butter_spread_country_bread_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_SUPERIOR = registerQualityFood("q_honey_butter_spread_country_bread_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_EXQUISITE = registerQualityFood("q_honey_butter_spread_country_bread_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_HONEY_BUTTER_SPREAD_COUNTRY_BREAD_ROYAL = registerQualityFood("q_honey_butter_spread_country_bread_royal", BreadQuality.ROYAL);
    /**
     * The mould variants repeat the toast and cheese cocoa toast stems with a mould_ prefix,
     * giving eight more ids that are distinct from the unprefixed ones.
     */
    public static final DeferredItem<QualityFoodItem> Q_MOULD_TOAST_FINE = registerQualityFood("q_mould_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_TOAST_SUPERIOR = registerQualityFood("q_mould_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_TOAST_EXQUISITE = registerQualityFood("q_mould_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_TOAST_ROYAL = registerQualityFood("q_mould_toast_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_CHEESE_COCOA_TOAST_FINE = registerQualityFood("q_mould_cheese_cocoa_toast_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_CHEESE_COCOA_TOAST_SUPERIOR = registerQualityFood("q_mould_cheese_cocoa_toast_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_CHEESE_COCOA_TOAST_EXQUISITE = registerQualityFood("q_mould_cheese_cocoa_toast_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_MOULD_CHEESE_COCOA_TOAST_ROYAL = registerQualityFood("q_mould_cheese_cocoa_toast_royal", BreadQuality.ROYAL);
    /**
     * Ciabatta and focaccia follow. As with every entry here, each tier has its own id, so a FINE
     * ciabatta and a ROYAL ciabatta never merge in one slot.
     */
    public static final DeferredItem<QualityFoodItem> Q_CIABATTA_FINE = registerQualityFood("q_ciabatta_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_CIABATTA_SUPERIOR = registerQualityFood("q_ciabatta_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_CIABATTA_EXQUISITE = registerQualityFood("q_ciabatta_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_CIABATTA_ROYAL = registerQualityFood("q_ciabatta_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_FOCACCIA_FINE = registerQualityFood("q_focaccia_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_FOCACCIA_SUPERIOR = registerQualityFood("q_focaccia_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_FOCACCIA_EXQUISITE = registerQualityFood("q_focaccia_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_FOCACCIA_ROYAL = registerQualityFood("q_focaccia_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BAGEL_FINE = registerQualityFood("q_berry_bagel_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BAGEL_SUPERIOR = registerQualityFood("q_berry_bagel_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BAGEL_EXQUISITE = registerQualityFood("q_berry_bagel_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BERRY_BAGEL_ROYAL = registerQualityFood("q_berry_bagel_royal", BreadQuality.ROYAL);
    /**
     * The filled bagel, the filled baguette and the croissant sandwich have ids separate from the
     * plain bagel, baguette and croissant, even where the names share a stem.
     */
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_FILLED_SAUCE_FINE = registerQualityFood("q_bagel_filled_sauce_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_FILLED_SAUCE_SUPERIOR = registerQualityFood("q_bagel_filled_sauce_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_FILLED_SAUCE_EXQUISITE = registerQualityFood("q_bagel_filled_sauce_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BAGEL_FILLED_SAUCE_ROYAL = registerQualityFood("q_bagel_filled_sauce_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_WITH_FILLING_FINE = registerQualityFood("q_baguette_with_filling_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_WITH_FILLING_SUPERIOR = registerQualityFood("q_baguette_with_filling_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_WITH_FILLING_EXQUISITE = registerQualityFood("q_baguette_with_filling_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_WITH_FILLING_ROYAL = registerQualityFood("q_baguette_with_filling_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_TOMATO_CHEESE_CROISSANT_SANDWICH_FINE = registerQualityFood("q_tomato_cheese_croissant_sandwich_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_TOMATO_CHEESE_CROISSANT_SANDWICH_SUPERIOR = registerQualityFood("q_tomato_cheese_croissant_sandwich_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_TOMATO_CHEESE_CROISSANT_SANDWICH_EXQUISITE = registerQualityFood("q_tomato_cheese_croissant_sandwich_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_TOMATO_CHEESE_CROISSANT_SANDWICH_ROYAL = registerQualityFood("q_tomato_cheese_croissant_sandwich_royal", BreadQuality.ROYAL);
    /**
     * The plain baguette and country bread come after their filled or sliced forms. Declaration
     * order only changes the order of queuing; lookups always go through the field or the id.
     */
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_FINE = registerQualityFood("q_baguette_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_SUPERIOR = registerQualityFood("q_baguette_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_EXQUISITE = registerQualityFood("q_baguette_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_BAGUETTE_ROYAL = registerQualityFood("q_baguette_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_FINE = registerQualityFood("q_country_bread_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_SUPERIOR = registerQualityFood("q_country_bread_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_EXQUISITE = registerQualityFood("q_country_bread_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_COUNTRY_BREAD_ROYAL = registerQualityFood("q_country_bread_royal", BreadQuality.ROYAL);
    /**
     * Egg tart and taro salt-yolk bread close the list with the same helper. A new bread is added
     * with four more lines of this shape, one per tier, each with a unique name.
     */
    public static final DeferredItem<QualityFoodItem> Q_EGG_TART_FINE = registerQualityFood("q_egg_tart_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_EGG_TART_SUPERIOR = registerQualityFood("q_egg_tart_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_EGG_TART_EXQUISITE = registerQualityFood("q_egg_tart_exquisite", BreadQuality.EXQUISITE);
    public static final DeferredItem<QualityFoodItem> Q_EGG_TART_ROYAL = registerQualityFood("q_egg_tart_royal", BreadQuality.ROYAL);
    public static final DeferredItem<QualityFoodItem> Q_TARO_SALT_YOLK_BREAD_FINE = registerQualityFood("q_taro_salt_yolk_bread_fine", BreadQuality.FINE);
    public static final DeferredItem<QualityFoodItem> Q_TARO_SALT_YOLK_BREAD_SUPERIOR = registerQualityFood("q_taro_salt_yolk_bread_superior", BreadQuality.SUPERIOR);
    public static final DeferredItem<QualityFoodItem> Q_TARO_SALT_YOLK_BREAD_EXQUISITE = registerQualityFood("q_taro_salt_yolk_bread_exquisite", BreadQuality.EXQUISITE);
    /**
     * ROYAL is the last tier in every group of four. The class initializer has queued all 132
     * quality foods by the time register(modBus) attaches the register.
     */
    public static final DeferredItem<QualityFoodItem> Q_TARO_SALT_YOLK_BREAD_ROYAL = registerQualityFood("q_taro_salt_yolk_bread_royal", BreadQuality.ROYAL);

    /**
     * Builds each quality food the same way. The lambda captures quality, so
     * QualityFoodEffects.foodPropertiesFor(quality) is evaluated when the registry event runs the
     * factory, once per item, not when this method returns. The same tier goes into the food
     * properties and into the QualityFoodItem constructor, so the item's nutrition and its own
     * tier come from one argument and cannot disagree.
     */
    private static DeferredItem<QualityFoodItem> registerQualityFood(String name, BreadQuality quality) {
        // stacksTo and food both return the same Properties builder, so the chain hands one
        // configured object to the constructor. Each quality food stacks to 64.
        return ITEMS.registerItem(name, p -> new QualityFoodItem(
                p.stacksTo(64)
                        .food(QualityFoodEffects.foodPropertiesFor(quality)),
                quality
        ));
    }

    /**
     * Private and empty: the class only holds static registrations and is never instantiated.
     */
    private ModItems() {
    }

    /**
     * Must be called with the mod's event bus before that bus fires its registry events. Calling
     * it also loads this class, so every field initializer above runs first and the register is
     * complete by the time it is attached.
     */
    public static void register(IEventBus modBus) {
        // Subscribes the register to the bus. Until the bus fires the item registry event, every
        // holder above is declared but unbound, and calling get() on it fails.
        ITEMS.register(modBus);
    }
}
