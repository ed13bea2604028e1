// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE("creature"),
    AMBIENT("ambient"),
    MISC("misc");

    private final String name;

    MobCategory(String name) { this.name = name; }

    public String getName() { return name; }
}
