// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

/** A named key binding: key (GLFW code), category and a queue of clicks. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private final Category category;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = keyCode;
        this.key = keyCode;
        this.category = category;
        synchronized (ALL) { ALL.add(this); }
    }

    public int standinKey() { return key; }

    /** True once per click queued since the last call. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of this mapping's key (queues one click), as the game does on a key event. */
    public void standinClick() { clickCount++; }

    /** Presses the key with this GLFW code: every mapping bound to it gets a click. */
    public static void click(int keyCode) {
        synchronized (ALL) { for (KeyMapping k : ALL) if (k.key == keyCode) k.clickCount++; }
    }



    @Override public String toString() { return "KeyMapping[" + name + " key=" + key + "]"; }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
