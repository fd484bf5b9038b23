// Minecraft stand-in.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final EntityType<?> type;
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag data = new CompoundTag();
    private Vec3 pos = new Vec3(0, 0, 0);
    private Vec3 motion = pos;
    public Vec3 facing = new Vec3(0, 0, 1);
    public boolean noGravity, invisible, invulnerable, silent, onGround, removed, dead, spectator, f_19812_, f_19864_;

    public Entity(EntityType<?> type) { this.type = type; }
    public UUID m_20148_() { return id; }
    public EntityType<?> m_6095_() { return type; }
    public Vec3 m_20182_() { return pos; }
    public void m_6034_(double x, double y, double z) { pos = new Vec3(x, y, z); }
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    /**
     * Returns the facing field; Minecraft derives this from rotation.
     */
    public Vec3 m_20154_() { return facing; }
    public void m_20242_(boolean b) { noGravity = b; }
    public void m_6842_(boolean b) { invisible = b; }
    public void m_20331_(boolean b) { invulnerable = b; }
    public void m_20225_(boolean b) { silent = b; }
    public void m_6853_(boolean b) { onGround = b; }
    /**
     * Lacks Minecraft's 1024-tag cap and boolean result.
     */
    public void m_20049_(String tag) { tags.add(tag); }
    public Set<String> m_19880_() { return tags; }
    public CompoundTag getPersistentData() { return data; }
    public void m_146870_() { removed = true; }
    public boolean m_213877_() { return removed; }
    public boolean m_6084_() { return !removed && !dead; }
    public boolean m_5833_() { return spectator; }
}
