// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

import org.joml.Quaternionf;

/** Which way the view faces (always the identity: the host has no view). */
public class Camera {
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf rotation() { return rotation; }
}
