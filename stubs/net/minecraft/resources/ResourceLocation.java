// Minecraft stand-in.
package net.minecraft.resources;

/**
 * No character check, unlike Minecraft, which throws on invalid ones.
 */
public record ResourceLocation(String namespace, String path) {
    public String m_135827_() { return namespace; }
}
