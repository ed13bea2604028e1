// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client half's view of a dimension. One process, as in single player: entity, player, block and
 * time look-ups pass to the server level of the same dimension (what the server would have synced).
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }


    @Override
    protected Iterable<? extends Entity> standinEntities() {
        return serverLevel.getEntities((Entity) null, AABB.INFINITE, e -> true);
    }

    @Override
    public List<? extends Player> players() { return serverLevel.players(); }

    @Override
    public long getGameTime() { return serverLevel.getGameTime(); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return serverLevel.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return serverLevel.getBlockEntity(pos); }
}
