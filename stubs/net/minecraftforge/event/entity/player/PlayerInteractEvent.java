// Forge stand-in.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends Event {
    /**
     * Only the target; Forge's event also carries the player and hand.
     */
    private final Entity target;

    public PlayerInteractEvent(Entity target) { this.target = target; }
    public Entity getTarget() { return target; }

    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Entity target) { super(target); }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Entity target) { super(target); }
    }
}
