/*
 * Calls the ServerEvents handlers directly with hand-built events and checks what they leave in
 * the level: stand placement, following and expiry, the swap, purges and protection. tick raises
 * game time before each END-phase server tick, so ages and cooldowns are counted in tick calls.
 * pushAndTick moves a stand off the spot the handler last gave it, runs one tick and reports a
 * swap by a new packet to the player.
 */
package com.generic.trailstand;

import static com.generic.trailstand.TrailStandExample.stands;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.junit.jupiter.api.Test;

class ServerEventsTest {

    // TrailManager's state is static: a server and level per test.
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = new ServerLevel(server, new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));
    private final ServerPlayer player = new ServerPlayer();

    /**
     * Every shot starts at (0, 65, 0) moving (2, 0, 0); the namespace picks the arrow type's id.
     */
    private Projectile shoot(String namespace, ServerPlayer owner) {
        return TrailStandExample.shoot(level, new EntityType<>(new ResourceLocation(namespace, "arrow"), Projectile::new), owner, new Vec3(2, 0, 0));
    }

    /**
     * Game time rises before each event, so n calls bring a stand launched at time 0 to age n.
     */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.gameTime++;
            ServerEvents.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
    }

    // Pushes the stand off its last spot, the player beside it; true when a swap ran.
    private boolean pushAndTick(ArmorStand stand, double push, double playerOffset) {
        Vec3 last = stand.m_20182_();
        player.m_6034_(last.f_82479_ + playerOffset, last.f_82480_, last.f_82481_);
        stand.m_6034_(last.f_82479_, last.f_82480_, last.f_82481_ + push);
        int sent = player.f_8906_.sent.size();
        tick(1);
        return player.f_8906_.sent.size() > sent;
    }

    private static void assertAt(double x, double y, double z, Vec3 actual) {
        assertEquals(0, actual.m_82557_(new Vec3(x, y, z)), 1e-9);
    }

    @Test
    void loadDeclaresModAndHandlers() throws Exception {
        String toml = new String(getClass().getResourceAsStream("/META-INF/mods.toml").readAllBytes());
        assertTrue(toml.contains("modId=\"" + TrailStandMod.MODID + "\""));
        assertEquals(TrailStandMod.MODID, ServerEvents.class.getAnnotation(Mod.EventBusSubscriber.class).modid());
        for (var m : ServerEvents.class.getDeclaredMethods()) {
            assertNotNull(m.getAnnotation(SubscribeEvent.class), m.getName());
        }
    }

    @Test
    void launchPlacesHiddenStandBehindPlayersArrowOnly() {
        Projectile arrow = shoot("minecraft", player);
        // A client-side level with the same dimension; joining there must not add a second stand.
        ServerEvents.onEntityJoin(new EntityJoinLevelEvent(arrow, new Level(level.m_46472_(), true)));
        // A player, an unowned arrow and a non-minecraft arrow get no stand either.
        ServerEvents.onEntityJoin(new EntityJoinLevelEvent(player, level));
        shoot("minecraft", null);
        shoot("cursedfate", player);
        ArmorStand stand = stands(level).get(0);
        assertEquals(List.of(stand), stands(level));
        assertAt(-3, 65, 0, stand.m_20182_());
        assertTrue(stand.noGravity && stand.invisible && stand.invulnerable && stand.silent);
        // The marker is both a tag and a persistent boolean; placeStands shows either one alone
        // suffices.
        assertTrue(stand.m_19880_().contains("trailstand_marker") && stand.getPersistentData().m_128471_("trailstand_marker"));
        // A motionless projectile gets its stand behind the way it faces.
        arrow.m_20334_(0, 0, 0);
        tick(1);
        // With no motion the facing (0, 0, 1) is used: 3 behind it is (0, 65, -3).
        assertAt(0, 65, -3, stand.m_20182_());
    }

    @Test
    void standFollowsOnEndTicksAndGoesWithArrowOrAfter200Ticks() {
        Projectile arrow = shoot("minecraft", player);
        ArmorStand stand = stands(level).get(0);
        // This arrow is removed at once; after the next END tick its stand must be gone, leaving
        // only the first.
        shoot("minecraft", player).m_146870_();
        arrow.m_6034_(10, 65, 0);
        // A START tick must leave the stand where it was.
        ServerEvents.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        assertAt(-3, 65, 0, stand.m_20182_());
        tick(1);
        // One END tick puts it 3 behind the arrow's new x of 10.
        assertAt(7, 65, 0, stand.m_20182_());
        assertEquals(List.of(stand), stands(level));
        // Game time reaches 199 and the stand survives; the tick to 200 removes it.
        tick(198);
        assertFalse(stand.m_213877_());
        tick(1);
        assertTrue(stand.m_213877_());
    }

    @Test
    void swapDropsArrowAtPushedStandAndLaunchesNearestLivingPlayer() {
        level.m_7967_(player);
        Projectile arrow = shoot("minecraft", player);
        arrow.noGravity = true;
        ArmorStand stand = stands(level).get(0);
        // Wound back so the first push's tick lands on the launch time, 0, which must give no
        // swap.
        level.gameTime--;
        assertFalse(pushAndTick(stand, 3, 0));
        // A 1.9 push, a player 1.1 off the last spot, a dead player and a spectator each give no
        // swap.
        assertFalse(pushAndTick(stand, 1.9, 0));
        assertFalse(pushAndTick(stand, 3, 1.1));
        player.dead = true;
        assertFalse(pushAndTick(stand, 3, 0));
        player.dead = false;
        player.spectator = true;
        assertFalse(pushAndTick(stand, 3, 0));
        player.spectator = false;

        ServerPlayer farther = new ServerPlayer();
        // farther is 0.6 from the last spot and player 0.3, so only player is launched.
        farther.m_6034_(-3, 65, 0.6);
        level.m_7967_(farther);
        player.m_6853_(true);
        assertTrue(pushAndTick(stand, 3, 0.3));
        // The arrow lands on the pushed spot: (-3, 65, 0) plus 3 on z.
        assertAt(-3, 65, 3, arrow.m_20182_());
        assertFalse(arrow.noGravity);
        assertAt(4, 0, 0, player.m_20184_());
        assertTrue(player.f_19812_ && player.f_19864_ && !player.onGround && farther.f_8906_.sent.isEmpty());
        // Vec3 here has no equals, so this match needs the very Vec3 the player still holds,
        // besides the same UUID.
        assertEquals(List.of(new ClientboundSetEntityMotionPacket(player)), player.f_8906_.sent);

        // The drop is held for 12 ticks, then released; the next swap waits 20 ticks.
        tick(11);
        arrow.m_20334_(1, 0, 0);
        tick(1);
        // On the 12th tick the held arrow's motion is replaced with (0, -0.08, 0).
        assertAt(0, -0.08, 0, arrow.m_20184_());
        arrow.m_20334_(1, 0, 0);
        tick(1);
        assertAt(1, 0, 0, arrow.m_20184_());
        tick(5);
        // 18 ticks have passed since the swap: this 19th gives none, the next, the 20th, swaps
        // again.
        assertFalse(pushAndTick(stand, 3, 0));
        assertTrue(pushAndTick(stand, 3, 0));
    }

    // A tagged, a flagged and an ordinary stand.
    private static List<ArmorStand> placeStands(ServerLevel in) {
        List<ArmorStand> stands = List.of(EntityType.f_20529_.m_20615_(in), EntityType.f_20529_.m_20615_(in), EntityType.f_20529_.m_20615_(in));
        stands.forEach(in::m_7967_);
        stands.get(0).m_20049_("trailstand_marker");
        stands.get(1).getPersistentData().m_128379_("trailstand_marker", true);
        return stands;
    }

    @Test
    void purgeRemovesTrailStandsOnly() {
        // Placed before the server starts, so only the start purge reaches them; overworld stands
        // rely on the level load.
        List<ArmorStand> nether = placeStands(new ServerLevel(server, new ResourceKey<>(new ResourceLocation("minecraft", "the_nether"))));
        ServerEvents.onServerStarted(new ServerStartedEvent(server));
        List<ArmorStand> overworld = placeStands(level);
        ServerEvents.onLevelLoad(new LevelEvent.Load(level));
        for (List<ArmorStand> stands : List.of(nether, overworld)) {
            assertEquals(List.of(true, true, false), stands.stream().map(ArmorStand::m_213877_).toList());
        }
        // Only a trail stand loaded from disk is dropped.
        for (ArmorStand stand : overworld) {
            var join = new EntityJoinLevelEvent(stand, level);
            // Stand 1 is a trail stand not from disk, stand 2 an ordinary one from disk: no cancel
            // for either.
            join.loadedFromDisk = stand != overworld.get(1);
            ServerEvents.onEntityJoin(join);
            assertEquals(stand == overworld.get(0), join.isCanceled());
        }
    }

    @Test
    void protectionCancelsOnTrailStandsOnly() {
        List<ArmorStand> stands = placeStands(level);
        for (ArmorStand target : stands) {
            var attack = new AttackEntityEvent(target);
            var interact = new PlayerInteractEvent.EntityInteract(target);
            var specific = new PlayerInteractEvent.EntityInteractSpecific(target);
            ServerEvents.onAttackEntity(attack);
            ServerEvents.onEntityInteract(interact);
            ServerEvents.onEntityInteractSpecific(specific);
            // Tagged and flagged stands both count; all three events are cancelled for them and
            // left alone for the ordinary one.
            boolean trail = target != stands.get(2);
            assertEquals(List.of(trail, trail, trail), List.of(attack.isCanceled(), interact.isCanceled(), specific.isCanceled()));
        }
    }
}
