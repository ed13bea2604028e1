// Stand-in for Minecraft (net.minecraft.core.component), not its code: written from bakeries_sim's calls.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Components set on an item stack (value) or removed from its defaults (empty). Saved as a map
 * "id" -> value and "!id" -> {}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : input.map.entrySet()) {
                DataComponentType type = e.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) return DataResult.error(() -> "Unregistered component: " + type);
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.createMap(Map.of()));
                    continue;
                }
                if (type.isTransient()) continue;
                DataResult<T> value = type.codecOrThrow().encodeStart(ops, e.getValue().get());
                if (value.isError()) return DataResult.error(() -> id + ": " + value.error().get().message());
                out.put(ops.createString(id.toString()), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(stream -> {
                Builder builder = builder();
                for (Pair<T, T> p : stream.toList()) {
                    DataResult<String> key = ops.getStringValue(p.getFirst());
                    if (key.isError()) return DataResult.error(() -> "Component key is not a string: " + p.getFirst());
                    String text = key.getOrThrow();
                    boolean removed = text.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? text.substring(1) : text);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) return DataResult.error(() -> "No component with type: '" + text + "'");
                    if (removed) {
                        builder.remove(type);
                        continue;
                    }
                    if (type.isTransient()) return DataResult.error(() -> "'" + text + "' is not a persistent component");
                    DataResult<String> err = builder.setParsed(type, ops, p.getSecond());
                    if (err.isError()) return DataResult.error(() -> id + ": " + err.error().get().message());
                }
                return DataResult.success(Pair.of(builder.build(), input));
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            Builder builder = builder();
            for (int i = 0; i < n; i++) {
                Identifier id = Identifier.parse(buf.readUtf());
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) throw new IllegalStateException("Unknown component " + id);
                if (buf.readBoolean()) builder.set(type, type.streamCodec().decode(buf));
                else builder.remove(type);
            }
            return builder.build();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            // The wire format here is one count, then each type as its id string with a presence
            // flag. Minecraft writes separate counts for set and removed components and refers to
            // types by numeric registry id, so the bytes do not match the game's.
            buf.writeVarInt(patch.map.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType type = e.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) throw new IllegalStateException("Unregistered component " + type);
                buf.writeUtf(id.toString());
                buf.writeBoolean(e.getValue().isPresent());
                if (e.getValue().isPresent()) type.streamCodec().encode(buf, e.getValue().get());
            }
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        map.forEach((type, value) -> {
            if (sb.length() > 1) sb.append(", ");
            if (value.isPresent()) sb.append(type).append("=>").append(value.get());
            else sb.append('!').append(type);
        });
        return sb.append('}').toString();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        <T, V> DataResult<String> setParsed(DataComponentType<V> type, DynamicOps<T> ops, T value) {
            DataResult<V> parsed = type.codecOrThrow().parse(ops, value);
            if (parsed.isError()) return DataResult.error(() -> parsed.error().get().message());
            set(type, parsed.getOrThrow());
            return DataResult.success("");
        }

        public DataComponentPatch build() {
            return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map));
        }
    }
}
