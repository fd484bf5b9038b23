// Minecraft stand-in.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    /**
     * Holds booleans only, unlike Minecraft's tag, which holds any tag type.
     */
    private final Map<String, Boolean> values = new HashMap<>();

    public void m_128379_(String key, boolean value) { values.put(key, value); }
    public boolean m_128471_(String key) { return values.getOrDefault(key, false); }
}
