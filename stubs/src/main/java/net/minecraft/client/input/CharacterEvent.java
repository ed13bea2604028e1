// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.input;

/** A typed character (a Unicode code point) and modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) { this(codepoint, 0); }
    public String codepointAsString() { return Character.toString(codepoint); }
}
