// Minecraft stand-in.
package net.minecraft.world.entity;

import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> f_20529_ = new EntityType<>(new ResourceLocation("minecraft", "armor_stand"), ArmorStand::new);
    public final ResourceLocation id;
    private final Function<EntityType<T>, T> factory;

    public EntityType(ResourceLocation id, Function<EntityType<T>, T> factory) { this.id = id; this.factory = factory; }
    /**
     * Ignores the level, which Minecraft hands to the new entity.
     */
    public T m_20615_(Level level) { return factory.apply(this); }
}
