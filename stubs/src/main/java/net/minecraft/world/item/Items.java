// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items bakeries_sim names, registered under minecraft: ids. */
public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STONE = register("stone", p -> new BlockItem(Blocks.STONE, p), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", p -> new BlockItem(Blocks.ANCIENT_DEBRIS, p),
            new Item.Properties().useBlockDescriptionPrefix());
    public static final Item WHEAT = register("wheat", Item::new, new Item.Properties());
    public static final Item BREAD = register("bread", Item::new,
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6F).build()));
    /**
     * A plain item that stacks to one, with no durability or attack damage, unlike the game's
     * diamond sword.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new, new Item.Properties().stacksTo(1));
    public static final Item COPPER_INGOT = register("copper_ingot", Item::new, new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", Item::new, new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", Item::new, new Item.Properties());
    public static final Item DIAMOND = register("diamond", Item::new, new Item.Properties());
    public static final Item EMERALD = register("emerald", Item::new, new Item.Properties());
    /**
     * Netherite scrap, netherite ingot and ancient debris are fire resistant in the game, but here
     * they get plain properties.
     */
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", Item::new, new Item.Properties());
    public static final Item NETHERITE_INGOT = register("netherite_ingot", Item::new, new Item.Properties());

    private Items() { }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
