// Minecraft stand-in.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); server.levels.put(dimension, this); }
    /**
     * Fires no join event and returns nothing; Minecraft's returns a boolean.
     */
    public void m_7967_(Entity e) { entities.add(e); }
    public Entity m_8791_(UUID id) { return entities.stream().filter(e -> !e.m_213877_() && e.m_20148_().equals(id)).findFirst().orElse(null); }
}
