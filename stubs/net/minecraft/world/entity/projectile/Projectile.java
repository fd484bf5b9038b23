// Minecraft stand-in.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Projectile extends Entity {
    public Entity owner;

    public Projectile(EntityType<? extends Projectile> type) { super(type); }
    /**
     * Returns the field as set, without Minecraft's UUID lookup.
     */
    public Entity m_19749_() { return owner; }
}
