// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.Identifier;

/** A named key binding: default key (GLFW code), category, pressed state and a queue of clicks. */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private final Category category;
    private int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = keyCode;
        this.key = keyCode;
        this.category = category;
        synchronized (ALL) { ALL.add(this); }
    }

    public String getName() { return name; }
    public Category getCategory() { return category; }
    public int getDefaultKey() { return defaultKey; }
    public int standinKey() { return key; }
    public void setKey(int key) { this.key = key; }
    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }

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

    public static void releaseAll() { synchronized (ALL) { for (KeyMapping k : ALL) k.isDown = false; } }

    public static List<KeyMapping> standinAll() { synchronized (ALL) { return Collections.unmodifiableList(new ArrayList<>(ALL)); } }

    @Override public int compareTo(KeyMapping o) { return name.compareTo(o.name); }
    @Override public String toString() { return "KeyMapping[" + name + " key=" + key + "]"; }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
        public static Category register(Identifier id) { return new Category(id); }
    }
}
