// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries.common.init;

import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.blocks.bread_rack.BreadRackBlock;
import com.renyigesai.bakeries.common.blocks.bread_rack.GlassBreadRackBlock;
import com.renyigesai.bakeries.common.blocks.cash_register.CashRegisterComputerBlock;
import com.renyigesai.bakeries.common.blocks.drink.DrinkBlock;
import com.renyigesai.bakeries.common.blocks.sofa.SofaBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Bakeries' blocks that bakeries_sim names by id (bakeries:...). */
public final class BakeriesBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(BakeriesMod.MODID);

    public static final DeferredBlock<CashRegisterComputerBlock> CASH_REGISTER_COMPUTER =
            BLOCKS.registerBlock("cash_register_computer", CashRegisterComputerBlock::new, p -> p.strength(2.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<BreadRackBlock> BREAD_RACK =
            BLOCKS.registerBlock("bread_rack", BreadRackBlock::new, p -> p.strength(2.0F, 3.0F).noOcclusion());
    public static final DeferredBlock<GlassBreadRackBlock> GLASS_BREAD_RACK =
            BLOCKS.registerBlock("glass_bread_rack", GlassBreadRackBlock::new, p -> p.strength(2.0F, 3.0F).noOcclusion());
    /** The bread basket holds its breads like a rack (same block entity). */
    public static final DeferredBlock<BreadRackBlock> BREAD_BASKET =
            BLOCKS.registerBlock("bread_basket", BreadRackBlock::new, p -> p.strength(0.8F).noOcclusion());
    public static final DeferredBlock<Block> MENU =
            BLOCKS.registerBlock("menu", Block::new, p -> p.strength(0.8F).noOcclusion());
    public static final DeferredBlock<Block> COFFEE_TABLE =
            BLOCKS.registerBlock("coffee_table", Block::new, p -> p.strength(2.0F, 3.0F).noOcclusion());
    public static final DeferredBlock<SofaBlock> SOFA_LIGHT_GRAY =
            BLOCKS.registerBlock("sofa_light_gray", SofaBlock::new, p -> p.strength(0.8F).noOcclusion());
    public static final DeferredBlock<SofaBlock> SOFA_RED =
            BLOCKS.registerBlock("sofa_red", SofaBlock::new, p -> p.strength(0.8F).noOcclusion());
    public static final DeferredBlock<SofaBlock> SOFA_WHITE =
            BLOCKS.registerBlock("sofa_white", SofaBlock::new, p -> p.strength(0.8F).noOcclusion());

    /** Drinks are placed as blocks (on coffee tables); each has a block item of the same id. */
    public static final List<String> DRINK_IDS = List.of(
            "iced_american", "iced_latte", "brown_sugar_latte", "cream_bingle_coffee", "matcha_latte",
            "matcha_parfait", "taro_milk");
    public static final Map<String, DeferredBlock<DrinkBlock>> DRINKS = new LinkedHashMap<>();

    static {
        for (String id : DRINK_IDS) {
            DRINKS.put(id, BLOCKS.registerBlock(id, DrinkBlock::new, p -> p.strength(0.3F).noOcclusion()));
        }
    }

    private BakeriesBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
