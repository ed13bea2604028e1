// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.function.Predicate;

/**
 * The server's command dispatcher. Constructing it posts RegisterCommandsEvent on NeoForge.EVENT_BUS
 * (mods add their commands then); performPrefixedCommand runs a typed line and reports errors to the source.
 */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    public static final int LEVEL_GAMEMASTERS = 2;

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Registers no built-in commands; the game adds its own commands before posting this
        // event.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    /** Integrated-server commands over the built-in registries. */
    public Commands() {
        this(CommandSelection.INTEGRATED, CommandBuildContext.simple(RegistryAccess.BUILT_IN));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    /** Runs "/command ..." (the slash is optional); returns the command's result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    public int performCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getContext() != null) {
                source.sendFailure(Component.literal(e.getContext()).withStyle(ChatFormatting.GRAY));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
