// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.attachment;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Base of everything that carries data attachments (Entity, Level, BlockEntity). Values are created from
 * the type's default on first getData. Serializable ones are saved under "neoforge:attachments"; synced ones
 * are copied, through their stream codec, to the holder's client copy (see {@link #SYNC_TARGETS}).
 */
public abstract class AttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    /** Finds the client copy of a holder (the LocalPlayer of a ServerPlayer), or null. Set by the network stand-in. */
    public static volatile Function<AttachmentHolder, AttachmentHolder> SYNC_TARGETS = holder -> null;

    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> attachments() {
        if (attachments == null) attachments = new LinkedHashMap<>();
        return attachments;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        Object value = attachments().get(type);
        if (value == null) {
            value = type.createDefault();
            attachments().put(type, value);
        }
        return (T) value;
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) {
        return hasData(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return Optional.ofNullable(attachments == null ? null : (T) attachments.get(type));
    }

    public <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) {
        return getExistingData(type.get());
    }

    /** Sets the value (returns the previous one) and syncs it if the type is synced. */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new IllegalArgumentException("Attachment value may not be null: " + type);
        T previous = (T) attachments().put(type, data);
        syncData(type);
        return previous;
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    public <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }

    /** Sends the current value of a synced type to the client copy (through its stream codec). */
    @SuppressWarnings("unchecked")
    public <T> void syncData(AttachmentType<T> type) {
        if (type.syncCodec() == null || attachments == null || !attachments.containsKey(type)) return;
        AttachmentHolder target = SYNC_TARGETS.apply(this);
        if (target == null || target == this) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        try {
            ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) type.syncCodec()).encode(buf, (T) attachments.get(type));
            T copy = ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) type.syncCodec()).decode(buf);
            target.attachments().put(type, copy);
        } finally {
            buf.release();
        }
    }

    /** Syncs every synced attachment (as on login). */
    public void standinSyncAll() {
        if (attachments == null) return;
        for (AttachmentType<?> type : java.util.List.copyOf(attachments.keySet())) syncData(type);
    }

    /** Writes the serializable attachments under "neoforge:attachments", keyed by their registry id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standinSerializeAttachments(ValueOutput output) {
        if (attachments == null || attachments.isEmpty()) return;
        ValueOutput all = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            IAttachmentSerializer serializer = e.getKey().serializer();
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (serializer == null || id == null) continue;
            if (all == null) all = output.child(ATTACHMENTS_NBT_KEY);
            ValueOutput one = all.child(id.toString());
            if (!serializer.write(e.getValue(), one)) all.discard(id.toString());
        }
    }

    /** Reads back what standinSerializeAttachments wrote. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standinDeserializeAttachments(ValueInput input) {
        Optional<ValueInput> all = input.child(ATTACHMENTS_NBT_KEY);
        if (all.isEmpty()) return;
        for (Map.Entry<net.minecraft.resources.ResourceKey<AttachmentType<?>>, AttachmentType<?>> e : NeoForgeRegistries.ATTACHMENT_TYPES.entrySet()) {
            AttachmentType type = e.getValue();
            if (type.serializer() == null) continue;
            Optional<ValueInput> one = all.get().child(e.getKey().identifier().toString());
            if (one.isEmpty()) continue;
            Object value = type.serializer().read(this, one.get());
            if (value != null) attachments().put(type, value);
        }
    }

    /**
     * Copies attachments from another holder (the old player, on respawn): on death only the
     * copyOnDeath ones, else all serializable ones; the copy goes through the serializer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standinCopyAttachmentsFrom(AttachmentHolder from, boolean isDeath) {
        if (from.attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            IAttachmentSerializer serializer = type.serializer();
            if (serializer == null || (isDeath && !type.copyOnDeath())) continue;
            TagValueOutput out = TagValueOutput.createWithoutContext();
            if (!serializer.write(e.getValue(), out)) continue;
            Object copy = serializer.read(this, TagValueInput.create(out.buildResult()));
            if (copy != null) {
                attachments().put(type, copy);
                syncData(type);
            }
        }
    }
}
