// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A player on the server half. Everything it is sent (chat, action bar, titles, sounds, opened menus) is kept:
 * {@link #standinMessages()} holds the chat/system messages, {@link #standinLog()} one line per thing received.
 * Host entry points: the constructor, {@link #standinSetPermissionLevel}, the right-click / left-click methods
 * ({@link #standinRightClickBlock}, {@link #standinRightClickAir}, {@link #standinRightClickEntity},
 * {@link #standinLeftClickBlock}, {@link #attack}), menu clicks, {@link #standinDropSelected} and
 * {@link #standinRespawn()}.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private int permissionLevel;
    private int containerCounter;
    private final List<Component> messages;
    private final List<String> log;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        this(server, level, uuid, name, Collections.synchronizedList(new ArrayList<>()),
                Collections.synchronizedList(new ArrayList<>()));
    }

    /** An offline-mode player: its UUID comes from its name, as the game makes it without an account. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name, List<Component> messages,
                         List<String> log) {
        super(level, uuid, name);
        this.server = server;
        this.messages = messages;
        this.log = log;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    // ---- permission ----
    public int getPermissionLevel() { return permissionLevel; }

    /** Op level 0..4 (4 = full operator), set by the host. */
    public void standinSetPermissionLevel(int level) { this.permissionLevel = Math.max(0, Math.min(4, level)); }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    // ---- what the player receives ----
    /** Chat and system messages (not action-bar ones), in order. */
    public List<Component> standinMessages() { return messages; }

    /** One line per thing received: "chat: ", "actionbar: ", "title: ", "subtitle: ", "sound: ", "menu: "... */
    public List<String> standinLog() { return log; }

    public void standinLog(String line) { log.add(line); }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) {
            log.add("actionbar: " + message.getString());
        } else {
            messages.add(message);
            log.add("chat: " + message.getString());
        }
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    /** A packet sent through the connection. */
    public void standinReceive(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) log.add("title: " + p.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) log.add("subtitle: " + p.text().getString());
        else if (packet instanceof ClientboundSetTitlesAnimationPacket p)
            log.add("title-times: " + p.fadeIn() + "/" + p.stay() + "/" + p.fadeOut());
        else log.add("packet: " + packet.getClass().getSimpleName());
    }

    /** A sound played to/near this player (the level calls it). */
    public void standinHearSound(String sound) { log.add("sound: " + sound); }

    // ---- menus ----
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }

    /**
     * Creates the server menu, and, when this is the local player of the client half, the client copy
     * (through the menu type, reading the extra data written here) with the screen registered for its type.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = null;
        if (extraDataWriter != null) {
            buf = new RegistryFriendlyByteBuf();
            extraDataWriter.accept(buf);
        }
        containerMenu = menu;
        Component title = provider.getDisplayName();
        log.add("menu: " + (title == null ? "" : title.getString()) + " (" + menu.getClass().getSimpleName() + " #" + containerCounter + ")");
        standinOpenOnClient(menu, title, buf);
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    private void standinOpenOnClient(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf buf) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.player == null || !mc.player.getUUID().equals(getUUID())) return;
        if (!serverMenu.standinHasType()) return;
        AbstractContainerMenu clientMenu = buf != null
                ? serverMenu.getType().create(serverMenu.containerId, mc.player.getInventory(), buf)
                : serverMenu.getType().create(serverMenu.containerId, mc.player.getInventory());
        serverMenu.standinSetRemote(clientMenu);
        mc.player.containerMenu = clientMenu;
        net.minecraft.client.gui.screens.MenuScreens.open(serverMenu.getType(), clientMenu, title);
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        super.closeContainer();
        if (open != null) {
            log.add("menu closed: #" + open.containerId);
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc != null && mc.player != null && mc.player.getUUID().equals(getUUID())
                    && mc.player.containerMenu == open.standinRemote()) {
                mc.player.containerMenu = null;
                if (mc.screen != null) mc.setScreen(null);
            }
        }
    }

    /** The client closed the menu's screen. */
    public void standinHandleContainerClose(int containerId) {
        if (containerMenu != null && containerMenu.containerId == containerId) closeContainer();
    }

    /** A slot click sent by the client for the open menu. */
    public void standinHandleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        if (containerMenu == null || containerMenu.containerId != containerId || !containerMenu.stillValid(this)) return;
        if (!containerMenu.isValidSlotIndex(slotId)) return;
        containerMenu.clicked(slotId, button, clickType, this);
        containerMenu.broadcastChanges();
    }

    /** A menu button click (clickMenuButton) sent by the client. */
    public void standinHandleContainerButtonClick(int containerId, int buttonId) {
        if (containerMenu == null || containerMenu.containerId != containerId || !containerMenu.stillValid(this)) return;
        if (containerMenu.clickMenuButton(this, buttonId) && containerMenu != null) containerMenu.broadcastChanges();
    }

    // ---- clicks in the world (what the client sends when the player clicks) ----
    /** Right-click on a block face: for each hand, the block/item use, then the item's use in the air. */
    public InteractionResult standinRightClickBlock(BlockPos pos, Direction face) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult r = useItemOn(hand, pos, face);
            if (r.consumesAction() || r instanceof InteractionResult.Fail) return r;
            r = useItem(hand);
            if (r.consumesAction() || r instanceof InteractionResult.Fail) return r;
        }
        return InteractionResult.PASS;
    }

    /** Right-click in the air: each hand's item use (RightClickItem, then Item.use). */
    public InteractionResult standinRightClickAir() {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult r = useItem(hand);
            if (r.consumesAction() || r instanceof InteractionResult.Fail) return r;
        }
        return InteractionResult.PASS;
    }

    /** Right-click on an entity: for each hand, the interaction (EntityInteract, interact, interactLivingEntity), then the item use. */
    public InteractionResult standinRightClickEntity(Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult r = interactOn(target, hand);
            if (r.consumesAction() || r instanceof InteractionResult.Fail) return r;
            r = useItem(hand);
            if (r.consumesAction() || r instanceof InteractionResult.Fail) return r;
        }
        return InteractionResult.PASS;
    }

    /** Item use in the air with one hand: posts RightClickItem, then calls Item.use. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResult result = stack.use(level(), this, hand);
        ItemStack after = getItemInHand(hand);
        if (getAbilities().instabuild && after == stack && stack.getCount() < count) stack.setCount(count);
        if (after.isEmpty() && after != ItemStack.EMPTY) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    /** Item use on a block with one hand: RightClickBlock, then the block's useItemOn/useWithoutItem, then Item.useOn. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        Vec3 center = Vec3.atCenterOf(pos);
        Vec3 hitAt = center.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(hitAt, face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        BlockState state = level().getBlockState(pos);
        boolean haveItem = !getMainHandItem().isEmpty() || !getOffhandItem().isEmpty();
        boolean suppressBlock = isShiftKeyDown() && haveItem;
        if (!suppressBlock) {
            InteractionResult r = state.useItemOn(stack, level(), this, hand, hit);
            if (r.consumesAction()) return r;
            if (r instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level(), this, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (!stack.isEmpty() && !getCooldowns().isOnCooldown(stack)) {
            int count = stack.getCount();
            InteractionResult r = stack.useOn(new UseOnContext(this, hand, hit));
            if (getAbilities().instabuild && stack.getCount() < count) stack.setCount(count);
            if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
            return r;
        }
        return InteractionResult.PASS;
    }

    /** Left-click on a block until it breaks: posts LeftClickBlock; unless canceled the level breaks it (BreakBlockEvent, drops). */
    public boolean standinLeftClickBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos, face)).isCanceled()) return false;
        return level().standinBreakBlock(pos, this);
    }

    /** The drop key: throws one item (or the whole stack) of the selected slot. */
    public ItemEntity standinDropSelected(boolean fullStack) {
        ItemStack selected = getInventory().getSelectedItem();
        if (selected.isEmpty()) return null;
        ItemStack thrown = getInventory().removeItem(getInventory().getSelectedSlot(), fullStack ? selected.getCount() : 1);
        return drop(thrown, true);
    }

    /** Moves this player to another level: out of the old one, into the new one, PlayerChangedDimensionEvent. */
    @Override
    protected boolean standinChangeLevel(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = level();
        if (containerMenu != null) closeContainer();
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(target);
        snapTo(x, y, z, yRot, xRot);
        target.addNewPlayer(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        return true;
    }

    // ---- ticking, death, respawn ----
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (isDeadOrDying()) log.add("died: " + source.getMsgId());
    }

    /**
     * Respawn after death, as the game does it: a new ServerPlayer object (same UUID, name, id, permission, kept
     * message log) with the attachments marked copy-on-death copied over; the server's player list swaps it in
     * and posts PlayerEvent.Clone and PlayerRespawnEvent.
     */
    public ServerPlayer standinMakeRespawned(ServerLevel level) {
        ServerPlayer fresh = new ServerPlayer(server, level, getUUID(), getScoreboardName(), messages, log);
        fresh.setId(getId());
        fresh.permissionLevel = permissionLevel;
        fresh.getAbilities().instabuild = getAbilities().instabuild;
        fresh.getAbilities().invulnerable = getAbilities().invulnerable;
        fresh.standinCopyAttachmentsFrom(this, true);
        return fresh;
    }

    @Override
    public String toString() { return "ServerPlayer['" + getScoreboardName() + "'/" + getId() + "]"; }
}
