// Forge stand-in.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class AttackEntityEvent extends Event {
    /**
     * Carries no attacking player, unlike Forge's event.
     */
    private final Entity target;

    public AttackEntityEvent(Entity target) { this.target = target; }
    public Entity getTarget() { return target; }
}
