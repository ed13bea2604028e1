// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A block position "x y z" (each may be "~" / "~n" relative to the source). */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos pos = getBlockPos(context, name);
        // Only chunk loading is checked here, whereas the game also rejects positions outside the
        // world's height bounds.
        if (!level.isLoaded(pos)) throw new CommandSyntaxException(new LiteralMessage("That position is not loaded"));
        return pos;
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Incomplete (expected 3 coordinates)", reader);
        }
        reader.skip();
        WorldCoordinate y = WorldCoordinate.parseInt(reader);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.simple("Incomplete (expected 3 coordinates)", reader);
        }
        reader.skip();
        WorldCoordinate z = WorldCoordinate.parseInt(reader);
        return new WorldCoordinates(x, y, z);
    }
}
