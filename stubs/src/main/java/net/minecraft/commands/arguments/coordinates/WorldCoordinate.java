// Stand-in for Minecraft (net.minecraft.commands), not its code: written from bakeries_sim's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: absolute, or "~" relative to the source's position. */
public record WorldCoordinate(boolean relative, double value) {
    public double get(double origin) {
        return relative ? value + origin : value;
    }

    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        // Plain messages here; the game throws its own translated error types.
        if (reader.canRead() && reader.peek() == '^') throw CommandSyntaxException.simple("Local coordinates are not supported here", reader);
        if (!reader.canRead()) throw CommandSyntaxException.simple("Expected a coordinate", reader);
        boolean relative = reader.peek() == '~';
        if (relative) reader.skip();
        if (reader.canRead() && reader.peek() != ' ') {
            double v = relative ? reader.readDouble() : reader.readInt();
            return new WorldCoordinate(relative, v);
        }
        if (!relative) throw CommandSyntaxException.simple("Expected a coordinate", reader);
        return new WorldCoordinate(true, 0);
    }
}
