// Minecraft stand-in.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class ArmorStand extends Entity {
    public ArmorStand(EntityType<ArmorStand> type) { super(type); }
}
