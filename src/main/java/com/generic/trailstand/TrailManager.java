/*
 * Gives each tracked projectile an armor stand that trails FOLLOW_OFFSET blocks behind it, and
 * ends the stand after a fixed number of ticks or once the projectile is gone. attach spawns and
 * marks the stand and records an Entry in ACTIVE, keyed by projectile UUID. tick runs once per
 * server tick: it first applies pending DropLock entries and then repositions each stand. When a
 * stand is found far from where it was last placed, maybeHandleSwap moves the projectile onto the
 * stand, forces it into a slow drop, and launches the nearest player near the old spot at double
 * the projectile's velocity.
 */
package com.generic.trailstand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TrailManager {

    /**
     * Written both as the marker passed to m_20049_ and as a persistent-data boolean; isTrailStand
     * and purge accept either one.
     */
    private static final String TAG = "trailstand_marker";

    /**
     * Distance in blocks back along the direction of travel, e.g. a projectile at (10,64,0) moving
     * +x puts its stand at (7,64,0).
     */
    private static final double FOLLOW_OFFSET = 3.0;

    /**
     * Swaps are ignored while fewer than this many level game ticks have passed since attach,
     * which here means only on the attach tick itself.
     */
    private static final int ARM_DELAY_TICKS = 1;
    /**
     * Minimum level game ticks between two swaps for the same entry.
     */
    private static final int SWAP_COOLDOWN_TICKS = 20;

    // If the stand ends up at least this far from where it was last placed,
    // we treat it as a redirect: the projectile drops at the stand's position
    // and the nearest player is launched with the projectile's motion.
    private static final double STAND_DEVIATION = 2.0;
    /**
     * Half the side of the cube searched around the last placed stand position, so the cube is 2.1
     * blocks wide.
     */
    private static final double PLAYER_NEAR_LAST = 1.05;

    // After a redirect swap, we lock the projectile into an instant-drop state for a few ticks.
    private static final int PROJECTILE_DROP_LOCK_TICKS = 12;
    /**
     * Vertical velocity set on every forced-drop pass, with horizontal motion zeroed.
     */
    private static final double PROJECTILE_DROP_Y = -0.08;

    // Player is launched with twice the projectile's velocity.
    private static final double PLAYER_VEL_MULT = 2.0;

    /**
     * A second attach for the same projectile UUID replaces the earlier Entry.
     */
    private static final Map<UUID, Entry> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Filled by maybeHandleSwap and drained at the start of tick, keyed by projectile UUID.
     */
    private static final Map<UUID, DropLock> DROP_LOCK = new ConcurrentHashMap<>();

    private TrailManager() {}

    /**
     * Null yields false; otherwise either of the two markers written by attach is enough, so a
     * stand that kept only one still counts.
     */
    public static boolean isTrailStand(ArmorStand stand) {
        if (stand == null) {
            return false;
        }
        if (stand.m_19880_().contains(TAG)) {
            return true;
        }
        return stand.getPersistentData().m_128471_(TAG);
    }

    /**
     * Does nothing for a null level or projectile, or when m_213877_ is already true for the
     * projectile. The stand starts at expectedStandPos, and the entry's last placed position is
     * seeded with that same point, so the first deviation check compares against the spawn spot.
     */
    public static void attach(ServerLevel level, Projectile projectile, int lifetimeTicks) {
        if (level == null || projectile == null || projectile.m_213877_()) {
            return;
        }

        Vec3 expected = expectedStandPos(projectile);

        // If no stand is created, no entry is recorded.
        ArmorStand stand = EntityType.f_20529_.m_20615_(level);
        if (stand == null) {
            return;
        }

        stand.m_6034_(expected.f_82479_, expected.f_82480_, expected.f_82481_);
        stand.m_20242_(true);
        stand.m_6842_(true);
        stand.m_20331_(true);

        stand.m_20225_(true);

        stand.m_20049_(TAG);

        stand.getPersistentData().m_128379_(TAG, true);

        level.m_7967_(stand);

        // A lifetime below 1 is raised to 1, so each entry survives at least one tick pass;
        // spawnGameTime feeds the arm delay.
        Entry entry = new Entry(level.m_46472_(), projectile.m_20148_(), stand.m_20148_(), Math.max(1, lifetimeTicks));
        entry.spawnGameTime = level.m_46467_();
        entry.lastExpectedStandPos = expected;
        ACTIVE.put(projectile.m_20148_(), entry);
    }

    /**
     * Ignores a null server. Each call counts every DropLock and Entry down by one, and removals
     * are gathered in lists and applied after each loop.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // Handle drop locks first so the projectile visibly drops.
        if (!DROP_LOCK.isEmpty()) {
            List<UUID> done = new ArrayList<>();
            for (var mapEntry : DROP_LOCK.entrySet()) {
                DropLock dl = mapEntry.getValue();
                ServerLevel lvl = server.m_129880_(dl.dimension);
                // A dimension that no longer resolves ends the lock.
                if (lvl == null) {
                    done.add(mapEntry.getKey());
                    continue;
                }

                Entity ent = lvl.m_8791_(dl.projectile);
                // A lock also ends early once its UUID no longer finds a Projectile, or m_213877_
                // is true for it.
                if (!(ent instanceof Projectile proj) || ent.m_213877_()) {
                    done.add(mapEntry.getKey());
                    continue;
                }

                forceProjectileDrop(proj);

                // Starting from PROJECTILE_DROP_LOCK_TICKS = 12, the drop is forced on 12 passes
                // and the lock is removed on the twelfth.
                dl.ticksLeft--;
                if (dl.ticksLeft <= 0) {
                    done.add(mapEntry.getKey());
                }
            }

            for (UUID k : done) {
                DROP_LOCK.remove(k);
            }
        }

        List<UUID> toRemove = new ArrayList<>();

        for (var mapEntry : ACTIVE.entrySet()) {
            UUID key = mapEntry.getKey();
            Entry e = mapEntry.getValue();

            ServerLevel level = server.m_129880_(e.dimension);
            // Without the level neither entity can be reached, so the entry is only forgotten.
            if (level == null) {
                toRemove.add(key);
                continue;
            }

            Entity target = level.m_8791_(e.projectile);
            Entity standEnt = level.m_8791_(e.stand);

            // If the stand no longer resolves, for example after purge, the entry is dropped and
            // the projectile keeps flying untracked.
            if (!(standEnt instanceof ArmorStand stand)) {
                toRemove.add(key);
                continue;
            }
            // A missing or ended projectile takes its stand with it.
            if (!(target instanceof Projectile projectile) || target.m_213877_()) {
                stand.m_146870_();
                toRemove.add(key);
                continue;
            }

            // Redirect/swap handling: once armed, if the stand was moved away from where it was placed,
            // launch the nearest player with the projectile's motion.
            maybeHandleSwap(level, projectile, stand, e);

            // Normal follow behavior.
            Vec3 newExpected = expectedStandPos(projectile);
            // The stand is re-placed after the swap check; on a swap tick the projectile's motion
            // is straight down, so the stand lands FOLLOW_OFFSET blocks above it.
            stand.m_6034_(newExpected.f_82479_, newExpected.f_82480_, newExpected.f_82481_);

            // Saved so the next tick's swap check can tell whether the stand was moved in between.
            e.lastExpectedStandPos = newExpected;

            // With the 200 passed from ServerEvents, the stand is ended on the 200th pass.
            e.ticksLeft--;
            if (e.ticksLeft <= 0) {
                stand.m_146870_();
                toRemove.add(key);
            }
        }

        for (UUID k : toRemove) {
            ACTIVE.remove(k);
        }
    }

    /**
     * Acts only after the arm delay and outside the cooldown, and only when the stand sits
     * STAND_DEVIATION or more from lastExpectedStandPos and a candidate player is near that old
     * spot. Otherwise nothing changes, the cooldown included.
     */
    private static void maybeHandleSwap(ServerLevel level, Projectile projectile, ArmorStand stand, Entry e) {
        long now = level.m_46467_();

        if (now - e.spawnGameTime < ARM_DELAY_TICKS) {
            return;
        }
        if (now < e.nextSwapAllowedGameTime) {
            return;
        }

        Vec3 last = e.lastExpectedStandPos;
        if (last == null) {
            return;
        }

        // If the stand is still where expected at the time, nothing to do.
        Vec3 actualStand = stand.m_20182_();
        // Squared distances avoid a square root: a stand 1.5 blocks off gives 2.25 < 4.0 and is
        // ignored, while one 2.5 blocks off gives 6.25 and proceeds.
        double dev2 = actualStand.m_82557_(last);
        double thresh2 = STAND_DEVIATION * STAND_DEVIATION;
        if (dev2 < thresh2) {
            return;
        }

        AABB box = new AABB(
            last.f_82479_ - PLAYER_NEAR_LAST, last.f_82480_ - PLAYER_NEAR_LAST, last.f_82481_ - PLAYER_NEAR_LAST,
            last.f_82479_ + PLAYER_NEAR_LAST, last.f_82480_ + PLAYER_NEAR_LAST, last.f_82481_ + PLAYER_NEAR_LAST
        );

        // Candidates must pass m_6084_ and fail m_5833_.
        List<ServerPlayer> players = level.m_6443_(
            ServerPlayer.class,
            box,
            candidate -> candidate.m_6084_() && !candidate.m_5833_()
        );
        if (players.isEmpty()) {
            return;
        }

        ServerPlayer chosen = null;
        double best = Double.MAX_VALUE;

        // The player closest to the old stand position wins; on a tie the first one in the list is
        // kept.
        for (ServerPlayer p : players) {
            double d2 = p.m_20182_().m_82557_(last);
            if (d2 < best) {
                best = d2;
                chosen = p;
            }
        }
        if (chosen == null) {
            return;
        }

        // Avoid multiple swaps per deviation event.
        e.nextSwapAllowedGameTime = now + SWAP_COOLDOWN_TICKS;

        // Snapshot projectile motion first (we want to carry it onto the player).
        Vec3 projVel = projectile.m_20184_();

        // Move projectile to current stand position.
        projectile.m_6034_(actualStand.f_82479_, actualStand.f_82480_, actualStand.f_82481_);

        // Force drop behavior for a few ticks.
        forceProjectileDrop(projectile);
        // Overwrites any older lock for this projectile and restarts its count; drop locks run
        // before ACTIVE, so this lock is first processed on the next tick.
        DROP_LOCK.put(projectile.m_20148_(), new DropLock(level.m_46472_(), projectile.m_20148_(), PROJECTILE_DROP_LOCK_TICKS));

        // Example: a projectile velocity of (1.2, 0.1, 0) launches the player at (2.4, 0.2, 0).
        Vec3 playerVel = projVel.m_82490_(PLAYER_VEL_MULT);
        applyPlayerVelocity(chosen, playerVel);
    }

    /**
     * Sets the motion on the server and sends a ClientboundSetEntityMotionPacket through the
     * player's f_8906_, so that player's own client receives it too.
     */
    private static void applyPlayerVelocity(ServerPlayer player, Vec3 vel) {
        player.m_20256_(vel);
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.m_6853_(false);
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }

    /**
     * Replaces all motion with a slow fall of PROJECTILE_DROP_Y per tick, so horizontal speed
     * becomes zero.
     */
    private static void forceProjectileDrop(Projectile projectile) {
        projectile.m_20242_(false);
        projectile.m_20334_(0.0D, PROJECTILE_DROP_Y, 0.0D);
        projectile.f_19812_ = true;
        projectile.f_19864_ = true;
    }

    /**
     * Below a squared speed of 1.0e-6, the direction comes from m_20154_ instead of normalizing a
     * near-zero motion; the result is the position minus FOLLOW_OFFSET times the unit direction.
     */
    private static Vec3 expectedStandPos(Entity target) {
        Vec3 motion = target.m_20184_();
        Vec3 dir;

        if (motion.m_82556_() < 1.0e-6) {
            dir = target.m_20154_();
        } else {
            dir = motion.m_82541_();
        }

        return target.m_20182_().m_82546_(dir.m_82490_(FOLLOW_OFFSET));
    }

    /**
     * Ends every armor stand the level query finds that carries either marker, inside a box
     * spanning ±30,000,000 on x and z and from -512 upward on y. ACTIVE is left as is; entries
     * whose stand is gone are dropped on the next tick.
     */
    public static void purge(ServerLevel level) {
        if (level == null) {
            return;
        }

        AABB huge = new AABB(-30000000.0, -512.0, -30000000.0, 30000000.0, 30000000.0, 30000000.0);

        for (ArmorStand stand : level.m_6443_(
            ArmorStand.class,
            huge,
            s -> s.m_19880_().contains(TAG) || s.getPersistentData().m_128471_(TAG)
        )) {
            stand.m_146870_();
        }
    }

    /**
     * Per-projectile state: where both entities live, the lifetime left, the attach time, when the
     * cooldown ends, and the stand position set on the last pass.
     */
    private static final class Entry {
        final ResourceKey<Level> dimension;
        final UUID projectile;
        final UUID stand;
        int ticksLeft;

        long spawnGameTime = 0L;
        long nextSwapAllowedGameTime = 0L;
        Vec3 lastExpectedStandPos;

        Entry(ResourceKey<Level> dimension, UUID projectile, UUID stand, int ticksLeft) {
            this.dimension = dimension;
            this.projectile = projectile;
            this.stand = stand;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Counts the forced-drop passes left for one projectile in one dimension.
     */
    private static final class DropLock {
        final ResourceKey<Level> dimension;
        final UUID projectile;
        int ticksLeft;

        DropLock(ResourceKey<Level> dimension, UUID projectile, int ticksLeft) {
            this.dimension = dimension;
            this.projectile = projectile;
            this.ticksLeft = ticksLeft;
        }
    }
}
