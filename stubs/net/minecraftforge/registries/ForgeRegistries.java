// Forge stand-in.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final EntityTypes ENTITY_TYPES = new EntityTypes();

    private ForgeRegistries() {}

    public static final class EntityTypes {
        /**
         * Reads the type's own id, with no registry lookup.
         */
        public ResourceLocation getKey(EntityType<?> type) { return type.id; }
    }
}
