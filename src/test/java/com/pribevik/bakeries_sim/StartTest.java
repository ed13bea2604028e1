/*
 * Starts the Host once for the whole class with the Bakeries mod and bakeries_sim loaded, and logs
 * in Dev at permission level 4. The test checks that the bakersim command tree is registered and
 * that an economy add both moves Dev's balance and reports the new value. The Host is stopped
 * after the last test.
 */
package com.pribevik.bakeries_sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.economy.EconomyService;
import com.renyigesai.bakeries.BakeriesMod;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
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

    @Test
    void commandChangesBalance() {
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("bakersim"));
        long before = EconomyService.getBalance(dev);
        List<String> got = host.command(dev, "/bakersim economy add Dev 500");
        assertEquals(before + 500, EconomyService.getBalance(dev));
        // The reply must carry the new balance, which is the earlier balance plus 500. The earlier
        // balance is read first, so the check holds whatever Dev held before.
        assertTrue(got.stream().anyMatch(line -> line.contains("余额=" + (before + 500))), got.toString());
    }
}
