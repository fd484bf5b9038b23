// Minecraft stand-in.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(UUID id, Vec3 motion) {
    /**
     * Keeps the UUID and raw motion; Minecraft keeps the int id and clamps motion to ±3.9.
     */
    public ClientboundSetEntityMotionPacket(Entity e) { this(e.m_20148_(), e.m_20184_()); }
}
