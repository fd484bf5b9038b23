/*
 * Mod entry class; MODID is the id under which ServerEvents subscribes.
 */
package com.generic.trailstand;

import net.minecraftforge.fml.common.Mod;

@Mod(TrailStandMod.MODID)
public final class TrailStandMod {

    public static final String MODID = "trailstand";
}
