// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/** A stack lying in the world; players touching it pick it up once its pickup delay ran out. */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;

    private int age;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }

    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setThrower(Entity entity) { thrower = entity == null ? null : entity.getUUID(); }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (age != -32768) age++;
        if (!level().isClientSide() && age >= LIFETIME) discard();
    }

    /** A player touched this item: moves what fits into its inventory and posts ItemEntityPickupEvent.Post. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || isRemoved()) return;
        ItemStack stack = getItem();
        int before = stack.getCount();
        ItemStack original = stack.copy();
        // Posts no ItemEntityPickupEvent.Pre here, though NeoForge's item entity posts it first so
        // handlers can block the pickup.
        if (!player.getInventory().add(stack) && stack.getCount() == before) return;
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, original));
        if (stack.isEmpty()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The stack itself is not saved here; Minecraft also writes the item, its health and
        // owner.
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (thrower != null) output.putString("Thrower", thrower.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        String t = input.getStringOr("Thrower", "");
        thrower = t.isEmpty() ? null : UUID.fromString(t);
    }
}
