// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.entity;

/** Picks out the entities of one kind: the entity as that kind, or null. */
public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return entity -> clazz.isInstance(entity) ? clazz.cast(entity) : null;
    }
}
