// Plays Forge's part on the stand-in in stubs/.
package com.generic.trailstand;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

/**
 * Runs the handlers by hand in server order: start, level load, arrow joins, then 200 END ticks in
 * which the loop moves the arrows itself.
 */
public final class TrailStandExample {

    private TrailStandExample() {}

    public static void main(String[] args) {
        new TrailStandMod();
        MinecraftServer server = new MinecraftServer();
        // The constructor puts the level in server.levels.
        ServerLevel level = new ServerLevel(server, new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));
        ArmorStand leftover = EntityType.f_20529_.m_20615_(level);
        ArmorStand ordinary = EntityType.f_20529_.m_20615_(level);
        // Only this tagged stand is a trail stand, so the purge should remove it and keep the
        // other.
        leftover.m_20049_("trailstand_marker");
        level.m_7967_(leftover);
        level.m_7967_(ordinary);
        ServerEvents.onServerStarted(new ServerStartedEvent(server));
        ServerEvents.onLevelLoad(new LevelEvent.Load(level));
        System.out.println("purge removed: leftover trail stand " + leftover.m_213877_() + ", ordinary stand " + ordinary.m_213877_());

        ServerPlayer player = new ServerPlayer();
        level.m_7967_(player);
        EntityType<Projectile> arrow = new EntityType<>(new ResourceLocation("minecraft", "arrow"), Projectile::new);
        // Each shoot fires the join event, giving each player-owned minecraft arrow one trail
        // stand.
        List<Projectile> arrows = List.of(shoot(level, arrow, player, new Vec3(1.5, 0, 0)), shoot(level, arrow, player, new Vec3(0, 0.5, -2)));
        // Stands come back in the order they joined the level, so stands.get(i) belongs to
        // arrows.get(i).
        List<ArmorStand> stands = stands(level);
        System.out.println("player's arrows: stands offset " + stands.get(0).m_20182_().m_82546_(arrows.get(0).m_20182_()) + ", " + stands.get(1).m_20182_().m_82546_(arrows.get(1).m_20182_()));
        var attack = new AttackEntityEvent(stands.get(0));
        ServerEvents.onAttackEntity(attack);
        System.out.println("trail stand attack cancelled: " + attack.isCanceled());

        // Game time starts at 0, the launch tick, so t is each stand's age; the test expects a
        // stand gone at age 200.
        for (int t = 1; t <= 200; t++) {
            level.gameTime++;
            for (Projectile p : arrows) {
                // Vec3 here has no add, so pos minus motion times -1 is pos plus motion: arrow 0
                // gains 1.5 on x per tick.
                Vec3 next = p.m_20182_().m_82546_(p.m_20184_().m_82490_(-1));
                p.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            }
            if (t == 5) {
                // Push stand 0 aside, the player on its last spot.
                Vec3 last = stands.get(0).m_20182_();
                player.m_6034_(last.f_82479_, last.f_82480_, last.f_82481_);
                // The stand goes 2.5 off its last spot, between the 1.9 push the test rejects and
                // the 3 it accepts.
                stands.get(0).m_6034_(last.f_82479_, last.f_82480_, last.f_82481_ + 2.5);
            }
            if (t == 40) {
                // Removed before this tick's event, so the tick-40 print should show stand 1
                // removed too.
                arrows.get(1).m_146870_();
            }
            ServerEvents.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            if (t == 5) {
                System.out.println("swap: arrow 0 at " + arrows.get(0).m_20182_() + ", motion " + arrows.get(0).m_20184_() + "; player motion " + player.m_20184_() + ", sent " + player.f_8906_.sent);
            }
            if (t == 40 || t == 200) {
                System.out.println("tick " + t + ": stand 1 removed " + stands.get(1).m_213877_() + ", trail stands left " + stands(level).size());
            }
        }
    }

    static Projectile shoot(ServerLevel level, EntityType<Projectile> type, ServerPlayer owner, Vec3 motion) {
        Projectile arrow = type.m_20615_(level);
        arrow.owner = owner;
        arrow.m_6034_(0, 65, 0);
        arrow.m_20256_(motion);
        level.m_7967_(arrow);
        // m_7967_ here only stores the entity, so the join event is raised by hand once the arrow
        // is in the level.
        ServerEvents.onEntityJoin(new EntityJoinLevelEvent(arrow, level));
        return arrow;
    }

    static List<ArmorStand> stands(ServerLevel level) {
        // The ±1e7 box takes in every position used here, so removal and
        // TrailManager::isTrailStand decide the list.
        return level.m_6443_(ArmorStand.class, new AABB(-1e7, -1e7, -1e7, 1e7, 1e7, 1e7), TrailManager::isTrailStand);
    }
}
