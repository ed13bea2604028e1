package com.pribevik.bakeries_sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.compat.CompatibilityChecker;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.network.QuerySpiritStatusPacket;
import com.pribevik.bakeries_sim.network.SpiritStatusPacket;
import com.pribevik.bakeries_sim.registry.ModBlocks;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;
import com.renyigesai.bakeries.BakeriesMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mod loads in the host stand-in as the game loads it, and its parts are joined. */
class StartTest {
    private static Host host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        dev = host.join("Dev", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(BakeriesSimulation.MOD_ID, path);
    }

    @Test
    void registriesHoldTheModsEntries() {
        assertSame(ModBlocks.CUSTOMER_STATION.get(), BuiltInRegistries.BLOCK.getValue(id("customer_station")));
        assertSame(ModItems.SHOP_TAG.get(), BuiltInRegistries.ITEM.getValue(id("shop_tag")));
        assertSame(ModEntityTypes.BREAD_SPIRIT.get(), BuiltInRegistries.ENTITY_TYPE.getValue(id("bread_spirit")));
        assertSame(ModMenuTypes.BAKERIES_RACK.get(), BuiltInRegistries.MENU.getValue(id("bakeries_rack")));
    }

    @Test
    void bakeriesIsFoundByItsClasses() {
        CompatibilityChecker.Result result = CompatibilityChecker.check(ModList.get());
        assertTrue(result.ok(), result.message());
    }

    @Test
    void payloadsReachTheOtherHalf() {
        List<SpiritStatusPacket> got = new ArrayList<>();
        SpiritStatusPacket.setClientHandler(got::add);
        try {
            ClientPacketDistributor.sendToServer(new QuerySpiritStatusPacket());
        } finally {
            SpiritStatusPacket.clearClientHandler();
        }
        assertEquals(1, got.size());
        assertEquals(false, got.get(0).claimed());
    }

    @Test
    void commandChangesBalance() {
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("bakersim"));
        long before = EconomyService.getBalance(dev);
        List<String> got = host.command(dev, "/bakersim economy add Dev 500");
        assertEquals(before + 500, EconomyService.getBalance(dev));
        assertTrue(got.stream().anyMatch(line -> line.contains("余额=" + (before + 500))), got.toString());
    }
}
