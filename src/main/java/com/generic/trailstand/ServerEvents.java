/*
 * Routes Forge events into TrailManager. A player-owned projectile gets a trail stand when it
 * joins a level, and each server tick drives TrailManager.tick once, at the END phase. Server
 * start and each server level load purge leftover tagged stands. Trail stands coming back from
 * disk are refused, and player attacks and interactions on any trail stand are canceled.
 */
package com.generic.trailstand;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = TrailStandMod.MODID)
public final class ServerEvents {

    private ServerEvents() {}

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity e = event.getEntity();
        // Saved with an unloaded chunk, a trail stand comes back untracked.
        if (e instanceof ArmorStand stand && event.loadedFromDisk() && TrailManager.isTrailStand(stand)) {
            // Canceling the join keeps the stand out of the level entirely; stands made fresh by
            // attach are not loaded from disk, so they pass this check.
            event.setCanceled(true);
            return;
        }
        if (!(e instanceof Projectile proj)) {
            return;
        }

        // Skip Cursed Fate projectiles entirely (and their trail/drop logic)
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(proj.m_6095_());
        // Only the namespace of the entity type's registry key is compared; a type with no key is
        // not skipped.
        if (key != null && "cursedfate".equals(key.m_135827_())) {
            return;
        }

        Entity owner = proj.m_19749_();
        // When the m_19749_ entity is not a Player, no stand is attached; a null owner fails
        // instanceof too.
        if (!(owner instanceof Player)) {
            return;
        }

        // 200 is the lifetime in passes of TrailManager.tick, which counts it down by one per
        // server tick.
        TrailManager.attach((ServerLevel) event.getLevel(), proj, 200);
    }

    /**
     * Both tick phases fire this event, so without the END check tick would run twice per server
     * tick; LOWEST priority puts it after other handlers of the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        TrailManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Each level from m_129785_ is swept at startup, so tagged stands already present when the
        // server starts are ended.
        for (ServerLevel level : event.getServer().m_129785_()) {
            TrailManager.purge(level);
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Only ServerLevel instances are purged; any other level passed with this event is
        // ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        TrailManager.purge(level);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Stops player attacks on trail stands only; other armor stands are handled normally.
        if (event.getTarget() instanceof ArmorStand stand) {
            if (TrailManager.isTrailStand(stand)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Canceled here and in the specific variant below, so neither interaction path reaches a
        // trail stand.
        if (event.getTarget() instanceof ArmorStand stand) {
            if (TrailManager.isTrailStand(stand)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getTarget() instanceof ArmorStand stand) {
            if (TrailManager.isTrailStand(stand)) {
                event.setCanceled(true);
            }
        }
    }
}
