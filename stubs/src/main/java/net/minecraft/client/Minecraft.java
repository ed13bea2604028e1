// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client half (same process as the server half, as in single player).
 * Host glue: {@link #standinJoin(ServerPlayer)} makes the local player/level from a server player,
 * {@link #standinTick()} runs one client tick, {@link #standinDrawScreen(int, int)} draws the current screen
 * into a {@link GuiGraphicsExtractor} whose {@code standinText()} lists what it shows,
 * {@link #standinClick}/{@link #standinKey}/{@link #standinType} send input.
 */
public class Minecraft {
    private static Minecraft instance;

    /** GUI-scaled window size (1920x1080 at GUI scale 3). */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font, resourceManager);

    protected Minecraft() {}

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    /** Shows the screen (null: none). The old screen is told it was removed; the new one is sized and init'ed. */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && old != next) old.removed();
        this.screen = next;
        if (next != null) {
            next.init(GUI_WIDTH, GUI_HEIGHT);
            next.added();
        }
    }

    // ---------------- stand-in host glue (not game API) ----------------

    /** Joins the world as this server player: client level over its server level, local player as its copy. */
    public void standinJoin(ServerPlayer serverPlayer) {
        this.level = new ClientLevel((ServerLevel) serverPlayer.level());
        this.player = new LocalPlayer(level, serverPlayer);
        this.gameMode = new MultiPlayerGameMode(this);
        serverPlayer.standinSyncAll();   // synced data attachments reach the copy, as on login
    }

    /** Leaves the world: no screen, player or level. */
    public void standinLeave() {
        setScreen(null);
        this.player = null;
        this.level = null;
        this.gameMode = null;
    }

    /**
     * One client tick: the payloads that reached the local player are handled, ClientTickEvent.Pre, the local player
     * follows its server copy, screen tick, ClientTickEvent.Post.
     */
    public void standinTick() {
        NetworkRegistry.standinDeliverToClient();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.standinFollowServer();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }


    /** Draws the current screen (if any) on a fresh extractor and returns it; its standinText() is what the screen shows. */
    public GuiGraphicsExtractor standinDrawScreen(int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        return g;
    }

    /** A mouse click at GUI coordinates on the current screen (press then release); false if nothing took it. */
    public boolean standinClick(double x, double y, int button) {
        if (screen == null) return false;
        MouseButtonEvent e = new MouseButtonEvent(x, y, button);
        boolean taken = screen.mouseClicked(e, false);
        if (screen != null) screen.mouseReleased(e);
        return taken;
    }

    /** A key press: to the current screen, or (no screen) to the key mappings bound to that key. */
    public boolean standinKey(int glfwKey) {
        if (screen != null) return screen.keyPressed(new KeyEvent(glfwKey));
        KeyMapping.click(glfwKey);
        return true;
    }

    /** Types text into the current screen, one character event per code point. */
    public void standinType(String text) {
        text.codePoints().forEach(cp -> { if (screen != null) screen.charTyped(new CharacterEvent(cp)); });
    }
}
