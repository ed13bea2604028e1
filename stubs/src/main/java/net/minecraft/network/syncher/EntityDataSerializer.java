// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.network.syncher;

/** The kind of a synced value; this one-process host shares values, so only copying is needed. */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
