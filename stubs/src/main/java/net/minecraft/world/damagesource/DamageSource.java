// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** What hurt an entity: a kind name, the direct entity (projectile, attacker) and the causing entity. */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    /**
     * This keeps a bare name, while the game's source holds a registered damage type.
     */
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String msgId, Entity entity) { this(msgId, entity, entity); }

    public DamageSource(String msgId) { this(msgId, null, null); }

    public String getMsgId() { return msgId; }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return directEntity == causingEntity; }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player p && p.getAbilities().instabuild;
    }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
