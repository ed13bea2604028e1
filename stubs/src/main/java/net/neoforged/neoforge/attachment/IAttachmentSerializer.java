// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.attachment;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Saves and loads an attachment's value. */
public interface IAttachmentSerializer<T> {
    T read(AttachmentHolder holder, ValueInput input);

    /** Writes the value; false if there is nothing to save. */
    boolean write(T value, ValueOutput output);
}
