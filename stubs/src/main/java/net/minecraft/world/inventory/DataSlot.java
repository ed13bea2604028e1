// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.inventory;

/** One int a menu keeps in step between the server menu and the client's copy. */
public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    public static DataSlot shared(int[] data, int index) {
        return new DataSlot() {
            @Override
            public int get() { return data[index]; }

            @Override
            public void set(int value) { data[index] = value; }
        };
    }

    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }
}
