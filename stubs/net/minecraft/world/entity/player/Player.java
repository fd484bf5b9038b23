// Minecraft stand-in.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    /**
     * A player's type is null here, unlike in Minecraft.
     */
    public Player() { super(null); }
}
