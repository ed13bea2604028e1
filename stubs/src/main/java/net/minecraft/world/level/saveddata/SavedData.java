// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.saveddata;

/** Data kept per level (the overworld's storage holds the server-wide ones), saved through its type's codec. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
}
