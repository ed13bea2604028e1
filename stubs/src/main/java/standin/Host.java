// Stand-in for the game's start (the host's part), not its code: shared by the example and the tests.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

import java.util.ArrayList;
import java.util.List;

/**
 * One running game: the mods loaded once per JVM through {@link Loader}, then a server with an overworld whose
 * ground is a stone floor at y=63 around the origin, players who log in, and a client half that follows the first one.
 */
public final class Host {
    public static final int FLOOR_Y = 63;
    private static final int FLOOR_RADIUS = 24;
    private static Loader.Loaded loaded;
    /** Takes what renderers hand in and draws nothing (no drawing in this host). */
    private static final SubmitNodeCollector NO_DRAWING = new SubmitNodeCollector() {
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {}
        public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                               Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {}
        public void submitNameTag(PoseStack poseStack, Component name, int lightCoords, CameraRenderState camera) {}
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords, int overlayCoords) {}
    };

    public final MinecraftServer server;
    public final ServerLevel overworld;
    private Screenshot lastScreen;

    private Host(MinecraftServer server) {
        this.server = server;
        this.overworld = server.overworld();
    }

    /** Loads the given @Mod classes (once per JVM, dependencies first) and starts a new server. */
    public static synchronized Host start(Class<?>... modClasses) {
        if (loaded == null) loaded = Loader.load(modClasses);
        Host host = new Host(new MinecraftServer());
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                host.overworld.setBlock(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return host;
    }

    /** A player logs in at the floor's centre; the first one is the client half's local player. */
    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        player.standinSetPermissionLevel(permissionLevel);
        player.snapTo(0.5, FLOOR_Y + 1, 0.5, 0, 0);
        if (Minecraft.getInstance().player == null) Minecraft.getInstance().standinJoin(player); // connected before login
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().standinTick();
        }
    }

    /**
     * Runs one typed command as the player through the server's dispatcher, ticks 20 times, and returns what the
     * player got meanwhile: chat, titles and other received lines, then the text of a screen that is open.
     */
    public List<String> command(ServerPlayer player, String line) {
        int seen = player.standinLog().size();
        server.getCommands().performPrefixedCommand(CommandSourceStack.forPlayer(player), line);
        tick(20);
        List<String> got = new ArrayList<>(player.standinLog().subList(seen, player.standinLog().size()));
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            Screenshot shot = new Screenshot(mc.screen, mc.standinDrawScreen(0, 0).standinText());
            if (!shot.equals(lastScreen)) {
                got.add("screen: " + mc.screen.getClass().getSimpleName());
                shot.text().forEach(text -> got.add("  | " + text));
            }
            lastScreen = shot;
        }
        return got;
    }

    /** The client draws one frame of the entity through the renderer registered for its type; returns its render state. */
    public EntityRenderState draw(Entity entity) {
        return Minecraft.getInstance().getEntityRenderDispatcher().standinSubmit(entity, 0.0F, NO_DRAWING, new CameraRenderState());
    }

    /** The client draws one frame of the block entity at pos through the renderer registered for its type; false if none. */
    public boolean draw(BlockPos pos) {
        return BlockEntityRenderers.standinSubmit(overworld.getBlockEntity(pos),
                new BlockEntityRendererProvider.Context(Minecraft.getInstance().font), NO_DRAWING, new CameraRenderState());
    }

    /** Stops the server (posting the stopping event) and leaves the client half. */
    public void stop() {
        server.stopServer();
        Minecraft.getInstance().standinLeave();
    }

    private record Screenshot(Object screen, List<String> text) {
    }
}
