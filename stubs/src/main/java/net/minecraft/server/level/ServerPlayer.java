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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A player on the server half. Everything it is sent (chat, action bar, titles, sounds, opened menus) is kept:
 * {@link #standinMessages()} holds the chat/system messages, {@link #standinLog()} one line per thing received.
 * Host entry points: the constructor, {@link #standinSetPermissionLevel}, the right-click / left-click methods
 * ({@link #standinRightClickBlock}, {@link #standinRightClickAir}, {@link #standinRightClickEntity},
 * {@link #standinLeftClickBlock}, {@link #standinAttack}), menu clicks, {@link #standinDropSelected} and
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

    // ---- clicks in the world ----
    // As in the game, a click runs on the client half (with the local player copy, if this is the local player)
    // and on the server half (this player): both post the NeoForge events and call the item/block methods.

    /** The client half's copy of this player (Minecraft's local player with the same UUID), or null. */
    public Player standinClientCopy() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.player == (Object) this || !mc.player.getUUID().equals(getUUID())) return null;
        return mc.player;
    }

    /** Brings the client copy up to date: inventory contents, selected slot, sneaking, position and rotation. */
    public void standinSyncClient() {
        Player c = standinClientCopy();
        if (c == null) return;
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack here = getInventory().getItem(i);
            if (!ItemStack.matches(here, c.getInventory().getItem(i))) c.getInventory().setItem(i, here.copy());
        }
        c.getInventory().setSelectedSlot(getInventory().getSelectedSlot());
        c.setShiftKeyDown(isShiftKeyDown());
        c.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
    }

    private InteractionResult bothHalves(java.util.function.Function<Player, InteractionResult> action) {
        Player client = standinClientCopy();
        InteractionResult clientResult = null;
        if (client != null) {
            standinSyncClient();
            clientResult = action.apply(client);
            client.stopUsingItem();
        }
        InteractionResult serverResult = action.apply(this);
        if (clientResult != null && clientResult.consumesAction() && !serverResult.consumesAction()) return clientResult;
        return serverResult;
    }

    private static boolean stops(InteractionResult r) {
        return r.consumesAction() || r instanceof InteractionResult.Fail;
    }

    /** Right-click on a block face: for each hand, the use on the block, then the item's use in the air. */
    public InteractionResult standinRightClickBlock(BlockPos pos, Direction face) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult r = bothHalves(p -> p.standinUseItemOn(hand, pos, face));
            if (stops(r)) return r;
            if (getItemInHand(hand).isEmpty()) continue;
            r = bothHalves(p -> p.standinUseItem(hand));
            if (stops(r)) return r;
        }
        return InteractionResult.PASS;
    }

    /** Right-click in the air: each hand's item use (RightClickItem, then Item.use). */
    public InteractionResult standinRightClickAir() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (getItemInHand(hand).isEmpty()) continue;
            InteractionResult r = bothHalves(p -> p.standinUseItem(hand));
            if (stops(r)) return r;
        }
        return InteractionResult.PASS;
    }

    /** Right-click on an entity: for each hand, EntityInteract / the entity's interact / interactLivingEntity, then the item use. */
    public InteractionResult standinRightClickEntity(Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult r = bothHalves(p -> p.interactOn(target, hand));
            if (stops(r)) return r;
            if (getItemInHand(hand).isEmpty()) continue;
            r = bothHalves(p -> p.standinUseItem(hand));
            if (stops(r)) return r;
        }
        return InteractionResult.PASS;
    }

    /** Left-click on a block until it breaks: posts LeftClickBlock; unless canceled the level breaks it (BreakBlockEvent, drops). */
    public boolean standinLeftClickBlock(BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos, face)).isCanceled()) return false;
        return level().standinBreakBlock(pos, this);
    }

    /** Left-click on an entity: posts AttackEntityEvent; unless canceled, hurts it by the attack damage, this player the source. */
    public boolean standinAttack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return false;
        return target.hurtServer(level(), new DamageSource("player", this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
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
        if (isStandinDead()) {
            if (containerMenu != null) closeContainer();
            log.add("died: " + source.getMsgId());
        }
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

    /** The death screen's respawn button: the player list swaps in the new player and returns it. */
    public ServerPlayer standinRespawn() { return server.getPlayerList().standinRespawn(this); }

    @Override
    public String toString() { return "ServerPlayer['" + getScoreboardName() + "'/" + getId() + "]"; }
}
