/*
 * Combines two stacks of the same baked item and tier into one result, with a chance to raise the
 * tier based on the player's baker level. getCurrentQid classifies each input: 0 for a plain table
 * item, or the variant's quality id for a QualityFoodItem. QualityItemMapping traces both inputs
 * to a common base, and canCombine gates both preview and refreshOnTake. preview shows the
 * same-tier item. refreshOnTake rolls against LEVEL_SUCCESS_RATE and, on success, asks
 * findTargetItem for the next tier.
 */
package com.pribevik.bakeries_sim.quality;

import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.item.QualityFoodItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class QualityRefreshService {

    private QualityRefreshService() {}

    /** 各等级对应成功率（%） */
    private static final int[] LEVEL_SUCCESS_RATE = {20, 40, 60, 80, 95};

    // ===== 输入验证 =====

    /** 该 stack 是否可以作为刷新输入（支持普通物品映射表 + 自定义面包 + 品质面包） */
    public static boolean isValidInput(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        // hasMapping takes a stack, so the item is wrapped in a fresh one. Plain table items pass,
        // and so does any QualityFoodItem even if it is absent from the table; canCombine later
        // refuses such an item because no base resolves for it.
        if (QualityItemMapping.hasMapping(new ItemStack(item))) return true;
        if (item instanceof QualityFoodItem) return true;
        return false;
    }

    /** 获取该 stack 的当前 quality ID（0-4），无法识别返回 -1 */
    public static int getCurrentQid(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return -1;
        Item item = stack.getItem();
        if (QualityItemMapping.hasMapping(new ItemStack(item))) return 0; // 普通基底物品 = 0
        if (item instanceof QualityFoodItem qf) return qf.quality().id(); // qid 1-4
        // Items that are neither plain table items nor QualityFoodItem give -1, which canCombine
        // treats as not combinable.
        return -1;
    }

    /** 检查两个槽位是否可以合成（同品质 + 同基底物品） */
    public static boolean canCombine(ItemStack input1, ItemStack input2) {
        if (input1 == null || input2 == null || input1.isEmpty() || input2.isEmpty()) return false;
        if (input1.getCount() < 1 || input2.getCount() < 1) return false;
        int qid1 = getCurrentQid(input1);
        int qid2 = getCurrentQid(input2);
        // Both inputs must be at the same tier, so a plain bagel (0) paired with a fine bagel (1)
        // is refused.
        if (qid1 < 0 || qid2 < 0 || qid1 != qid2) return false;
        Item base1 = resolveBaseItem(input1);
        Item base2 = resolveBaseItem(input2);
        // Both must also trace to the same non-null base, so a fine bagel and a fine croissant are
        // refused even though both have id 1.
        return base1 != null && base1 == base2;
    }

    /**
     * 预览合成结果（用于实时预览，不消耗输入）。
     * 使用 findTargetItem 精确查找目标物品，不存在时返回 EMPTY 而非降级到基底。
     */
    public static ItemStack preview(ItemStack input1, ItemStack input2) {
        if (!canCombine(input1, input2)) return ItemStack.EMPTY;
        int qid1 = getCurrentQid(input1);
        // Looks up the item at the current tier rather than the next one, so the preview matches
        // the result of a failed roll in refreshOnTake.
        Item targetItem = findTargetItem(input1, qid1);
        if (targetItem == null) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(targetItem, 1);
        QualityService.stamp(result, BreadQuality.byId(qid1));
        return result;
    }

    /**
     * 取出时执行刷新。
     * 成功率按烘焙等级依次为 20%、40%、60%、80%、95%。
     * 最高刷到传奇(ROYAL)。目标品质物品不存在时返回 EMPTY。
     */
    public static ItemStack refreshOnTake(ServerPlayer player, ItemStack input1, ItemStack input2) {
        if (player == null) return ItemStack.EMPTY;
        if (!canCombine(input1, input2)) return ItemStack.EMPTY;

        int qid1 = getCurrentQid(input1);
        // A royal input cannot be raised further and yields nothing; canCombine has already
        // excluded negative ids.
        if (qid1 < 0 || qid1 >= BreadQuality.ROYAL.id()) return ItemStack.EMPTY;

        int level = BakerLevelProvider.getLevel(player);
        // The level is clamped into 1..5 and shifted to an index: level 0 or below reads 20%,
        // level 3 reads 60%, and level 7 reads 95%.
        int rate = LEVEL_SUCCESS_RATE[Math.min(Math.max(level, 1), LEVEL_SUCCESS_RATE.length) - 1];
        // nextInt(100) draws 0..99, so the roll succeeds in rate out of 100 cases; with rate 40, a
        // draw of 39 succeeds and a draw of 40 fails.
        boolean success = player.getRandom().nextInt(100) < rate;

        // Success raises the id by one and failure keeps it. Example: two plain bagels with a
        // successful roll give outQid 1, which findTargetItem turns into the fine bagel.
        int outQid = success ? qid1 + 1 : qid1;
        Item targetItem = findTargetItem(input1, outQid);
        if (targetItem == null) return ItemStack.EMPTY;

        ItemStack result = new ItemStack(targetItem, 1);
        QualityService.stamp(result, BreadQuality.byId(outQid));
        return result;
    }

    /** refreshOnTake 的别名 */
    public static ItemStack refresh(ServerPlayer player, ItemStack input1, ItemStack input2) {
        return refreshOnTake(player, input1, input2);
    }

    /** 获取当前刷新成功率文本（供 UI 展示，按等级动态显示） */
    public static String successRateText(ServerPlayer player) {
        int level = BakerLevelProvider.getLevel(player);
        // Uses the same clamped table lookup as refreshOnTake, so the shown percentage matches the
        // roll's odds.
        int rate = LEVEL_SUCCESS_RATE[Math.min(Math.max(level, 1), LEVEL_SUCCESS_RATE.length) - 1];
        String name = BakerLevelProvider.levelName(level);
        return name + " 成功率 " + rate + "%";
    }

    // ===== 内部辅助 =====

    /** 从 stack 解析出基底普通物品 */
    private static Item resolveBaseItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        Item item = stack.getItem();
        // 映射表中已有的普通基底物品
        if (QualityItemMapping.hasMapping(new ItemStack(item))) return item;
        // 反向查找：品质变体属于哪个基底
        return QualityItemMapping.baseItemForQuality(item);
    }

    /** 找到目标品质对应的实际产出物品，找不到返回 null */
    private static Item findTargetItem(ItemStack input, int targetQid) {
        if (input == null || input.isEmpty()) return null;

        // Ids at or below common return the base, and fall back to the input's own item when no
        // base resolves.
        if (targetQid <= BreadQuality.COMMON.id()) {
            // 目标为普通品质：返回基底物品
            Item base = resolveBaseItem(input);
            return base != null ? base : input.getItem();
        }

        // 升级到目标品质：必须存在对应的品质变体
        Item base = resolveBaseItem(input);
        // Above common, a base is required; mappedForQuality then picks the column for targetQid,
        // which refreshOnTake keeps at royal or below.
        if (base == null) return null;
        return QualityItemMapping.mappedForQuality(new ItemStack(base), BreadQuality.byId(targetQid));
    }
}
