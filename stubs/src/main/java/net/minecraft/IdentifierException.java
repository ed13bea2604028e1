// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft;

public class IdentifierException extends RuntimeException {
    public IdentifierException(String message) {
        super(message);
    }
}
