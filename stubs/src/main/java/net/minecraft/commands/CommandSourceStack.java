// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.function.Supplier;

/**
 * Who runs a command: a player (forPlayer) or the server console (forServer). Feedback goes to the
 * player's chat (or the log for the console).
 */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Vec2 rotation;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Vec2 rotation, int permissionLevel,
                              String textName, Component displayName, ServerPlayer player) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.rotation = rotation;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.player = player;
    }

    /** A player running a command (their permission level, level, position and rotation). */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player.level(), player.position(),
                new Vec2(player.getXRot(), player.getYRot()), player.getPermissionLevel(),
                player.getName().getString(), player.getDisplayName(), player);
    }

    /** The server console (permission level 4, at 0,0,0 in the overworld). */
    public static CommandSourceStack forServer(MinecraftServer server) {
        // The console sits at 0,0,0 here, whereas the game places it at the overworld's spawn
        // point.
        return new CommandSourceStack(server, server.overworld(), new Vec3(0, 0, 0), Vec2.ZERO, 4,
                "Server", Component.literal("Server"), null);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public RegistryAccess registryAccess() {
        // This always gives the built-in registries, not the server's own registry access as the
        // game does.
        return RegistryAccess.BUILT_IN;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored, so the message only goes to this source, whereas the game can
        // also broadcast it to operators.
        sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else LOGGER.info("[{}] {}", textName, message.getString());
    }
}
