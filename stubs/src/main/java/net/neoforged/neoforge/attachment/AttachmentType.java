// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.attachment;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

import java.util.function.Supplier;

/** A kind of data attached to entities, levels or block entities: its default, how it is saved, copied and synced. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final IAttachmentSerializer<T> serializer;
    private final boolean copyOnDeath;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> b) {
        this.defaultValue = b.defaultValue;
        this.serializer = b.serializer;
        this.copyOnDeath = b.copyOnDeath;
        this.syncCodec = b.syncCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A type whose values save themselves (ValueIOSerializable). */
    public static <S extends ValueIOSerializable> Builder<S> serializable(Supplier<S> defaultValue) {
        return new Builder<>(defaultValue).serialize(new IAttachmentSerializer<>() {
            public S read(AttachmentHolder holder, net.minecraft.world.level.storage.ValueInput input) {
                S value = defaultValue.get();
                value.deserialize(input);
                return value;
            }

            public boolean write(S value, net.minecraft.world.level.storage.ValueOutput output) {
                value.serialize(output);
                return true;
            }
        });
    }

    public T createDefault() {
        return defaultValue.get();
    }

    public IAttachmentSerializer<T> serializer() {
        return serializer;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() {
        return syncCodec;
    }

    @Override
    public String toString() {
        net.minecraft.resources.Identifier id = net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES.getKey(this);
        return "AttachmentType[" + (id == null ? "unregistered" : id) + "]";
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private IAttachmentSerializer<T> serializer;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(IAttachmentSerializer<T> serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
