// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final FoodProperties food;
    private final ResourceKey<Item> id;
    private final String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.food = properties.food;
        this.id = properties.id;
        // Properties without an id are accepted here and the description id is later taken from
        // the registry; Minecraft's constructor throws when no id is set.
        this.descriptionId = properties.id == null ? null
                : properties.descriptionPrefix + "." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath();
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    /** Right-click in the air (or on a block nothing else used): food starts being eaten. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (food != null) {
            if (player.canEat(food.canAlwaysEat())) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** End of using (eating): food feeds a player and one item is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (food != null) {
            if (entity instanceof Player player) player.getFoodData().eat(food.nutrition(), food.saturation());
            if (!(entity instanceof Player player && player.getAbilities().instabuild)) stack.shrink(1);
        }
        return stack;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return food != null ? 32 : 0; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key.toString() : id != null ? id.identifier().toString() : super.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        FoodProperties food;
        ResourceKey<Item> id;
        String descriptionPrefix = "item";

        public Properties() { }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }
    }

    /** What a tooltip is built for (the level's registries); this stand-in carries the level if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };

        default Level level() { return null; }

        static TooltipContext of(Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override
                public Level level() { return level; }
            };
        }
    }
}
