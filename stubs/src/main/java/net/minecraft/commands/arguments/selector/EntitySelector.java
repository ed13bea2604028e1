// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/** A parsed player selector: "@s", "@p", "@r", "@a", "@e", a player name or a UUID. */
public class EntitySelector {
    private final String selector;
    private final String playerName;
    private final UUID uuid;

    public EntitySelector(String selector, String playerName, UUID uuid) {
        this.selector = selector;
        this.playerName = playerName;
        this.uuid = uuid;
    }

    private static CommandSyntaxException error(String text) {
        return new CommandSyntaxException(new LiteralMessage(text));
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (p != null) out.add(p);
        } else if (uuid != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayer(uuid);
            if (p != null) out.add(p);
        } else {
            switch (selector) {
                case "s" -> {
                    if (source.getPlayer() != null) out.add(source.getPlayer());
                }
                case "p" -> {
                    Vec3 pos = source.getPosition();
                    all.stream().filter(p -> p.level() == source.getLevel())
                            .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(pos)))
                            .ifPresent(out::add);
                }
                case "r" -> {
                    if (!all.isEmpty()) out.add(all.get(source.getLevel().getRandom().nextInt(all.size())));
                }
                // @a and @e both land here and give every online player, whereas in the game @e
                // selects every entity, not only players.
                default -> out.addAll(all);
            }
        }
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw error("No player was found");
        if (players.size() > 1) throw error("Only one player is allowed, but the provided selector allows more than one");
        return players.get(0);
    }

    @Override
    public String toString() {
        return playerName != null ? playerName : uuid != null ? uuid.toString() : "@" + selector;
    }
}
