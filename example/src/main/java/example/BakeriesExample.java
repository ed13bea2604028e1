package example;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.renyigesai.bakeries.BakeriesMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/**
 * The start: loads Bakeries and bakeries_sim into the host stand-in, starts a server with Dev (an operator) and
 * Alex, then runs each line of standard input as Dev's command and prints what Dev got meanwhile.
 */
public final class BakeriesExample {
    private BakeriesExample() {
    }

    public static void main(String[] args) throws IOException {
        Host host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        ServerPlayer dev = host.join("Dev", 4);
        host.join("Alex", 0);
        host.tick(20);
        System.out.println("[example] server started: Dev (operator) and Alex are online. One command a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.command(dev, line).forEach(got -> System.out.println("  " + got));
        }
        host.stop();
        System.out.println("[example] server stopped.");
    }
}
