/*
 * Builds the Minecraft chat Component lines shown when hovering over a spirit's active skill or
 * passive, along with lookups that map element, skill kind and rarity enums to Chinese labels and
 * chat colours. buildTooltip draws on these lookups, on SkillCooldownTracker for the cooldown, on
 * SkillBookMapping for the required spirit level and on SkillLoadout.MAX_SKILL_LEVEL for the level
 * cap. The class holds no state, and each build call returns a new ArrayList. Every line added
 * turns italics off explicitly through its style.
 */
package com.pribevik.bakeries_sim.spirit.data;

import com.pribevik.bakeries_sim.pve.battle.SkillCooldownTracker;
import com.pribevik.bakeries_sim.spirit.stats.SkillLoadout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * 技能 Tooltip 生成助手
 *
 * <p>生成技能的信息 tooltip:</p>
 * <ol>
 *   <li>【主】 + 技能名 (按元素染色 BOLD)</li>
 *   <li>属性 · 类型 · 稀有度</li>
 *   <li>威力 / MP / CD (灰色)</li>
 *   <li>分割线</li>
 *   <li>动作描述 (白色)</li>
 *   <li>特效描述 (按元素染色)</li>
 *   <li>元素效果 (如有)</li>
 *   <li>分割线</li>
 *   <li>学习需求 (精灵 Lv)</li>
 *   <li>当前技能等级 / 升级所需技能书数</li>
 * </ol>
 */
public final class SkillTooltipHelper {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * methods.
     */
    private SkillTooltipHelper() {}

    /** 属性中文名 */
    public static String elementName(SpiritElement e) {
        // The switch expression over the enum has no default branch, so it must cover every
        // constant; adding a new element fails to compile until a case is added here and in the
        // other element switches.
        return switch (e) {
            case WHEAT   -> "麦香";
            case CREAM   -> "奶油";
            case CARAMEL -> "焦糖";
            case JAM     -> "果酱";
            case COCOA   -> "可可";
            case COFFEE  -> "咖啡";
            case CHEESE  -> "芝士";
            case PASTRY  -> "酥皮";
        };
    }

    /** 属性染色 */
    public static net.minecraft.ChatFormatting elementColor(SpiritElement e) {
        // WHEAT and CHEESE share YELLOW, and CARAMEL and PASTRY share GOLD, so colour alone does
        // not tell these elements apart; the name from elementName does.
        return switch (e) {
            case WHEAT   -> net.minecraft.ChatFormatting.YELLOW;
            case CREAM   -> net.minecraft.ChatFormatting.WHITE;
            case CARAMEL -> net.minecraft.ChatFormatting.GOLD;
            case JAM     -> net.minecraft.ChatFormatting.RED;
            case COCOA   -> net.minecraft.ChatFormatting.DARK_PURPLE;
            case COFFEE  -> net.minecraft.ChatFormatting.DARK_RED;
            case CHEESE  -> net.minecraft.ChatFormatting.YELLOW;
            case PASTRY  -> net.minecraft.ChatFormatting.GOLD;
        };
    }

    /** 技能类型中文名 */
    public static String kindName(SpiritSkill.SkillKind k) {
        // This switch is also exhaustive over SkillKind, so a new kind needs a label here before
        // the code compiles.
        return switch (k) {
            case PHYSICAL  -> "近战物理";
            case SPECIAL   -> "远程弹道";
            case HEAL      -> "治疗回复";
            case SHIELD    -> "护盾防御";
            case BUFF      -> "增益辅助";
            case MULTI_HIT -> "连击多段";
        };
    }

    /** 稀有度染色 */
    public static net.minecraft.ChatFormatting rarityColor(SpiritSkill.SkillRarity r) {
        // The rarity colours the rarity's display name on the second tooltip line, while the
        // element colour styles the skill name.
        return switch (r) {
            case COMMON    -> net.minecraft.ChatFormatting.GRAY;
            case RARE      -> net.minecraft.ChatFormatting.BLUE;
            case EPIC      -> net.minecraft.ChatFormatting.LIGHT_PURPLE;
            case LEGENDARY -> net.minecraft.ChatFormatting.GOLD;
        };
    }

    /**
     * 构建技能 tooltip 的 Component 列表。
     *
     * @param skill 被 hover 的技能
     * @param curSkillLevel 玩家当前技能 Lv (0=未学会, 用来算升级所需)
     */
    public static List<Component> buildTooltip(SpiritSkill skill, int curSkillLevel) {
        // The list is created fresh on each call, so the caller can add to or reorder it without
        // affecting other tooltips.
        List<Component> lines = new ArrayList<>();
        var elemColor = elementColor(skill.element());

        // 第 1 段: 【主】 + 技能名
        lines.add(Component.literal("")
                .append(Component.literal("【主】").withStyle(net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD))
                .append(Component.literal(skill.displayName()).withStyle(elemColor, net.minecraft.ChatFormatting.BOLD))
                .withStyle(s -> s.withItalic(false)));

        // 第 2 段: 属性 · 类型 · 稀有度
        lines.add(Component.literal("")
                .append(Component.literal(elementName(skill.element())).withStyle(elemColor))
                .append(Component.literal(" · ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY))
                .append(Component.literal(kindName(skill.kind())).withStyle(net.minecraft.ChatFormatting.AQUA))
                .append(Component.literal(" · ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY))
                .append(Component.literal(skill.rarity().displayName()).withStyle(rarityColor(skill.rarity())))
                .withStyle(s -> s.withItalic(false)));

        // 第 3 段: 威力 / MP / CD
        long cdTicks = SkillCooldownTracker.cdTicksFor(skill);
        // Converts ticks to seconds at 20 ticks per second; for example, 50 ticks gives 2.5 and
        // prints as "2.5s", and 40 ticks prints as "2.0s" because a double is concatenated.
        double cdSec = cdTicks / 20.0;
        // Skills with power zero or below show a dash instead of a number.
        String powerText = skill.power() > 0 ? String.valueOf(skill.power()) : "—";
        lines.add(Component.literal("威力:" + powerText + "  MP:" + skill.mpCost() + "  CD:" + cdSec + "s")
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                .withStyle(s -> s.withItalic(false)));

        // 分割线
        lines.add(Component.literal("━━━━━━━━━━━━━━━")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                .withStyle(s -> s.withItalic(false)));

        // 动作 / 特效
        lines.add(Component.literal("动作：" + skill.action())
                .withStyle(net.minecraft.ChatFormatting.WHITE)
                .withStyle(s -> s.withItalic(false)));
        lines.add(Component.literal("特效：" + skill.effect())
                .withStyle(elemColor)
                .withStyle(s -> s.withItalic(false)));

        // 元素效果: 每个属性独特 debuff 说明
        String debuffDesc = elementDebuffDescription(skill.element());
        // Every element in the shown switch has a non-empty description, so in practice the
        // skill's power decides this line: skills with power zero or below never show an element
        // effect.
        if (!debuffDesc.isEmpty() && skill.power() > 0) {
            lines.add(Component.literal("元素效果：" + debuffDesc)
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE)
                    .withStyle(s -> s.withItalic(false)));
        }

        // 分割线
        lines.add(Component.literal("━━━━━━━━━━━━━━━")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                .withStyle(s -> s.withItalic(false)));

        // 学习需求 + 当前进度
        int needLv = SkillBookMapping.requiredLevel(skill);
        // The required level is shown as is, whether or not the skill is already learned.
        lines.add(Component.literal("学习需求：精灵 Lv." + needLv)
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                .withStyle(s -> s.withItalic(false)));

        // A level of zero or below counts as not learned and falls through to the generic cost
        // hint.
        if (curSkillLevel > 0) {
            int nextLv = curSkillLevel + 1;
            // At or above the cap only the max-level line is added, so nextLv goes unused on this
            // path.
            if (curSkillLevel >= SkillLoadout.MAX_SKILL_LEVEL) {
                lines.add(Component.literal("当前 Lv." + curSkillLevel + "（已满级）")
                        .withStyle(net.minecraft.ChatFormatting.GOLD)
                        .withStyle(s -> s.withItalic(false)));
            } else {
                // Books for the next level are ten times the square of the current level; at Lv.3
                // that is 3*3*10 = 90 books for Lv.4.
                int needBooks = curSkillLevel * curSkillLevel * 10;
                // The damage bonus shown is 10% per level above the first: Lv.1 gives +0% and Lv.3
                // gives +20%. Because the value is always a whole multiple of ten, the int cast
                // loses nothing.
                double bonusPct = (curSkillLevel - 1) * 10.0;
                lines.add(Component.literal("当前 Lv." + curSkillLevel + "  （伤害加成 +" + (int)bonusPct + "%）")
                        .withStyle(net.minecraft.ChatFormatting.GREEN)
                        .withStyle(s -> s.withItalic(false)));
                lines.add(Component.literal("升 Lv." + nextLv + " 需 " + needBooks + " 本重复技能书")
                        .withStyle(net.minecraft.ChatFormatting.YELLOW)
                        .withStyle(s -> s.withItalic(false)));
            }
        } else {
            // This fixed hint matches the formula above at Lv.1 (1*1*10 = 10) and Lv.9 (9*9*10 =
            // 810), but it is literal text and must be edited by hand if the formula or the cap
            // changes.
            lines.add(Component.literal("Lv.1→2 需 10 本 / Lv.9→10 需 810 本（平方曲线）")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                    .withStyle(s -> s.withItalic(false)));
        }

        return lines;
    }

    /**
     * 构建被动 tooltip。
     */
    public static List<Component> buildPassiveTooltip(SpiritPassive passive) {
        // Passive tooltips take no level, so the layout is fixed apart from the name and
        // description.
        List<Component> lines = new ArrayList<>();

        lines.add(Component.literal("")
                .append(Component.literal("【被】").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE, net.minecraft.ChatFormatting.BOLD))
                .append(Component.literal(passive.displayName()).withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE, net.minecraft.ChatFormatting.BOLD))
                .withStyle(s -> s.withItalic(false)));

        lines.add(Component.literal("被动 · 常驻生效")
                .withStyle(net.minecraft.ChatFormatting.AQUA)
                .withStyle(s -> s.withItalic(false)));

        lines.add(Component.literal("━━━━━━━━━━━━━━━")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                .withStyle(s -> s.withItalic(false)));

        lines.add(Component.literal("效果：" + passive.description())
                .withStyle(net.minecraft.ChatFormatting.WHITE)
                .withStyle(s -> s.withItalic(false)));

        lines.add(Component.literal("━━━━━━━━━━━━━━━")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                .withStyle(s -> s.withItalic(false)));

        // The slot count here is literal text and is not read from any loadout constant.
        lines.add(Component.literal("装备后常驻生效, 占用被动槽 (共 2 格)")
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                .withStyle(s -> s.withItalic(false)));

        // 学习方式提示
        lines.add(Component.literal("Shift+右键面包精灵学习")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                .withStyle(s -> s.withItalic(false)));

        return lines;
    }

    /** 每个属性独特 debuff 类型说明, 玩家看 tooltip 立即知道触发了啥 */
    public static String elementDebuffDescription(SpiritElement e) {
        // These strings are only tooltip text. The percentages and durations are literals, so
        // changing the battle effects does not update them. Because every case returns a non-empty
        // string, the isEmpty check in buildTooltip never filters anything out.
        return switch (e) {
            case WHEAT   -> "命中→削弱（ATK -25%，4s）";
            case CREAM   -> "命中→治愈（回血弱效应）";
            case CARAMEL -> "命中→灼烧（每 0.5s 掉 3% MaxHP，4s）";
            case JAM     -> "命中→腐蚀（DEF -30%，3s）";
            case COCOA   -> "命中→迟缓（移速 -40%，4s）";
            case COFFEE  -> "命中→麻痹（50% 概率停手，3s）";
            case CHEESE  -> "命中→定身（无法移动 2s）";
            case PASTRY  -> "命中→冻结类束缚（无法移动施法 2s）";
        };
    }
}
