// Stand-in for NeoForge (net.neoforged), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

/** Mod-bus event: attribute sets for the mods' living entity types (put straight into DefaultAttributes). */
public class EntityAttributeCreationEvent extends Event {
    public EntityAttributeCreationEvent() { }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (DefaultAttributes.hasSupplier(entity)) {
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        }
        DefaultAttributes.put(entity, map);
    }
}
