// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends Avatar {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The menu the player has open, or null when none is. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK);
    }

    // ---- identity ----
    @Override
    public Component getName() { return Component.literal(name); }

    public String getScoreboardName() { return name; }

    @Override
    public Component getDisplayName() { return getCustomName() != null ? getCustomName() : getName(); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    /**
     * Taken from the instabuild ability here; Minecraft's player decides it by game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    /**
     * Fixed at 4.5 here; Minecraft reads the player's block interaction range attribute.
     */
    public double blockInteractionRange() { return 4.5; }

    /** Whether the block is within reach (4.5 blocks from the eyes to the block's box, plus the extra). */
    public boolean canInteractWithBlock(net.minecraft.core.BlockPos pos, double extra) {
        double range = blockInteractionRange() + extra;
        double ex = getX(), ey = getEyeY(), ez = getZ();
        double dx = Math.max(Math.max(pos.getX() - ex, 0), ex - (pos.getX() + 1));
        double dy = Math.max(Math.max(pos.getY() - ey, 0), ey - (pos.getY() + 1));
        double dz = Math.max(Math.max(pos.getZ() - ez, 0), ez - (pos.getZ() + 1));
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    /** A message for this player (kept by ServerPlayer; a client player shows it in chat). */
    public void sendSystemMessage(Component message) { }

    // ---- hands ----
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else inventory.setItem(Inventory.SLOT_OFFHAND, stack);
    }

    // ---- menus ----
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Sets the menu to null; Minecraft's player returns to its own inventory menu instead, so
        // containerMenu is never null there.
        containerMenu = null;
    }

    // ---- dropping and picking up ----
    /** Throws the stack into the world (posting ItemTossEvent); null if the toss was canceled. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // no flight in this stand-in: the item lands where a throw would carry it, two blocks ahead
        net.minecraft.world.phys.Vec3 look = getViewVector(1.0F);
        double len = Math.sqrt(look.x * look.x + look.z * look.z);
        double ox = len < 1.0E-4 ? 0 : look.x / len * 2.0, oz = len < 1.0E-4 ? 2.0 : look.z / len * 2.0;
        ItemEntity entity = new ItemEntity(level(), getX() + ox, getY(), getZ() + oz, stack);
        entity.setPickUpDelay(40);
        entity.setThrower(this);
        if (level().isClientSide()) return entity;
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(entity, this)).isCanceled()) return null;
        level().addFreshEntity(entity);
        return entity;
    }

    /** Touching an item entity picks it up (posts ItemEntityPickupEvent.Pre / Post). */
    protected void touchItems() {
        if (!(level() instanceof ServerLevel serverLevel) || isDeadOrDying()) return;
        List<ItemEntity> near = serverLevel.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                e -> e.isAlive());
        for (ItemEntity item : near) item.playerTouch(this);
    }

    // ---- interaction ----
    /** Right-click on an entity: posts EntityInteract, then the entity's own interact, then the item's. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        ItemStack before = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < before.getCount()) {
                stack.setCount(before.getCount());
            }
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            if (abilities.instabuild) stack = stack.copy();
            InteractionResult itemResult = stack.interactLivingEntity(this, living, hand);
            if (itemResult.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    /** Item use in the air with one hand: posts RightClickItem, then calls Item.use (creative keeps the count). */
    public InteractionResult standinUseItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || cooldowns.isOnCooldown(stack)) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        // The result's heldItemTransformedTo stack is not put in the hand here, unlike Minecraft's
        // server game mode; only changes Item.use makes itself stick.
        InteractionResult result = stack.use(level(), this, hand);
        ItemStack after = getItemInHand(hand);
        if (abilities.instabuild && after == stack && stack.getCount() < count) stack.setCount(count);
        if (after.isEmpty() && after != ItemStack.EMPTY) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    /** Item use on a block face with one hand: RightClickBlock, the block's useItemOn / useWithoutItem, then Item.useOn. */
    public InteractionResult standinUseItemOn(InteractionHand hand, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        net.minecraft.world.phys.Vec3 hitAt = net.minecraft.world.phys.Vec3.atCenterOf(pos)
                .add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(hitAt, face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        // Only cancellation is read from the event; its useBlock and useItem settings are ignored
        // here, unlike NeoForge.
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        net.minecraft.world.level.block.state.BlockState state = level().getBlockState(pos);
        boolean suppressBlock = isShiftKeyDown() && (!getMainHandItem().isEmpty() || !getOffhandItem().isEmpty());
        if (!suppressBlock) {
            InteractionResult r = state.useItemOn(stack, level(), this, hand, hit);
            if (r.consumesAction()) return r;
            if (r instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level(), this, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (!stack.isEmpty() && !cooldowns.isOnCooldown(stack)) {
            int count = stack.getCount();
            InteractionResult r = stack.useOn(new net.minecraft.world.item.context.UseOnContext(this, hand, hit));
            // Creative restores the count only if it fell; Minecraft sets it back to the old count
            // even if it grew.
            if (abilities.instabuild && stack.getCount() < count) stack.setCount(count);
            if (stack.isEmpty() && getItemInHand(hand) == stack) setItemInHand(hand, ItemStack.EMPTY);
            return r;
        }
        return InteractionResult.PASS;
    }

    // ---- ticking and death ----
    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (containerMenu != null && !level().isClientSide() && !containerMenu.stillValid(this)) closeContainer();
        touchItems();
    }

    /**
     * Empty here, with item pickup run from tick; in Minecraft the player's aiStep does the pickup
     * sweep.
     */
    @Override
    public void aiStep() { }

    @Override
    protected void collectDeathDrops(ServerLevel level, Collection<ItemEntity> drops) {
        // Drops every slot with no check of the keepInventory game rule, which Minecraft's player
        // honours.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                ItemEntity e = new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack);
                e.setDefaultPickUpDelay();
                drops.add(e);
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Blocks all damage while invulnerable; Minecraft still lets through damage that bypasses
        // invulnerability, such as the void.
        if (abilities.invulnerable) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the selected slot is written here; Minecraft also saves the inventory, abilities
        // and food data.
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
    }
}
