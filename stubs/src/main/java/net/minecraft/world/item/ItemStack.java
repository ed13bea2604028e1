// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item, a count, and the data components set (or removed) on top of the item's defaults. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Item id, count, then the component patch; the empty stack is a count of 0. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            Identifier id = Identifier.parse(buf.readUtf());
            Item item = BuiltInRegistries.ITEM.getValue(id);
            ItemStack stack = new ItemStack(item, count);
            stack.applyComponents(DataComponentPatch.STREAM_CODEC.decode(buf));
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            // Writes the item as its id string, unlike Minecraft, which writes the item registry's
            // numeric network id.
            buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
        }
    };

    /**
     * Empty stacks pass through here as a count of 0, unlike Minecraft, whose STREAM_CODEC throws
     * on an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    /** Saved as the item's id, the count and the component patch. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> RecordCodecBuilder.build(List.of(
            Identifier.CODEC.fieldOf("id").<ItemStack>forGetter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())),
            Codec.INT.optionalFieldOf("count", 1).<ItemStack>forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).<ItemStack>forGetter(ItemStack::getComponentsPatch)),
            fields -> {
                // Any count and any item id, air included, are accepted, unlike Minecraft, whose
                // codec allows only counts from 1 to 99 and rejects air.
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue((Identifier) fields[0]), (Integer) fields[1]);
                stack.applyComponents((DataComponentPatch) fields[2]);
                return stack;
            }));

    private final Item item;
    private int count;
    /** The components set on this stack (items have no default components in this stand-in). */
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    /**
     * Ignores any max stack size component in the patch, unlike Minecraft, which reads that
     * component, so setting it there changes the limit.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public boolean isStackable() { return getMaxStackSize() > 1; }

    public boolean is(Item other) { return getItem() == other; }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.patch.putAll(patch);
        return c;
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public ItemStack split(int n) {
        int take = Math.min(n, getCount());
        ItemStack part = copyWithCount(take);
        shrink(take);
        return part;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    // ---- data components ----
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) patch.get(type);
    }

    public boolean has(DataComponentType<?> type) { return patch.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (value == null) patch.remove(type);
        else patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        patch.remove(type);
        return old;
    }

    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        patch.forEach((type, value) -> standinPut(b, type, value));
        return b.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void standinPut(DataComponentPatch.Builder b, DataComponentType type, Object value) {
        b.set(type, value);
    }

    public void applyComponents(DataComponentPatch components) {
        if (this == EMPTY) return;
        for (Map.Entry<DataComponentType<?>, ? extends Optional<?>> e : components.entrySet()) {
            if (e.getValue().isPresent()) patch.put(e.getKey(), e.getValue().get());
            else patch.remove(e.getKey());
        }
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- names and use ----
    public Component getHoverName() { return getItem().getName(this); }

    /**
     * Only brackets the hover name, unlike Minecraft, which also colors it by rarity and adds a
     * hover event showing the stack.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * Goes straight to the item, unlike Minecraft, which first returns PASS for an adventure-mode
     * player not allowed to use it on that block and counts a successful use in statistics.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }

    @Override
    public int hashCode() { return Objects.hash(item, count, patch); }
}
