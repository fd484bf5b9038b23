// Forge stand-in.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    public static class Load extends LevelEvent {
        private final Level level;

        public Load(Level level) { this.level = level; }
        public Level getLevel() { return level; }
    }
}
