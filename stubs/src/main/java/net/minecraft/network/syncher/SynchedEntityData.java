// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** An entity's synced values by accessor id (each class's ids follow its superclass's). */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object entity;
    private final Object[] values;
    private final boolean[] dirty;

    private SynchedEntityData(Object entity, Object[] values) {
        this.entity = entity;
        this.values = values;
        this.dirty = new boolean[values.length];
    }

    /**
     * This stub puts no upper bound on ids. The game throws once an id would pass 254.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int base = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    base = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
            id = base;
        }
        ID_COUNTS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null && !hasItem(accessor)) {
            throw new IllegalArgumentException("Data value id not defined: " + accessor.id() + " for " + entity.getClass());
        }
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    /**
     * This stub ignores force and always marks the value dirty. The game's set only changes and
     * dirties a value when force is true or the value differs, and it notifies the entity through
     * onSyncedDataUpdated.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (accessor.id() >= values.length) {
            throw new IllegalArgumentException("Data value id not defined: " + accessor.id() + " for " + entity.getClass());
        }
        values[accessor.id()] = accessor.serializer().copy(value);
        dirty[accessor.id()] = true;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return accessor.id() < values.length && defined[accessor.id()];
    }

    private boolean[] defined = new boolean[0];

    public static class Builder {
        private final Object entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + " in " + entity.getClass());
            }
            values.put(accessor.id(), value);
            return this;
        }

        /**
         * Ids that were skipped stay undefined here, so a later get on them throws. The game's
         * build throws at once when any id below the highest is missing.
         */
        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] arr = new Object[size];
            boolean[] def = new boolean[size];
            values.forEach((k, v) -> {
                arr[k] = v;
                def[k] = true;
            });
            SynchedEntityData data = new SynchedEntityData(entity, arr);
            data.defined = def;
            return data;
        }
    }
}
