/*
 * Drives Sukuna-related and shared technique logic the way players reach it: press() calls the
 * start or change-technique key procedure, and other tests call JujutsuCraft's Sukuna procedures
 * or hurt entities directly. player() places a player and writes PlayerCurseTechnique into its
 * variables capability, which the key procedures read to choose a skill. Results are read from the
 * capability's selected slot, name and cost, the persistent skill value, entities found in a box
 * around the action, effects and chat messages. Tests that change the fingerless setting, the
 * player list or particle capture undo it in finally blocks.
 */
package net.mcreator.jujutsufaith;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.mcreator.jujutsucraft.client.renderer.ProjectileSlashRenderer;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.entity.EntityMalevolentShrineEntity;
import net.mcreator.jujutsucraft.entity.FlameArrowEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.AISukunaProcedure;
import net.mcreator.jujutsucraft.procedures.CleaveProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueSukunaProcedure;
import net.mcreator.jujutsucraft.procedures.DismantleProcedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.MalevolentShrineProcedure;
import net.mcreator.jujutsufaith.client.SlashTextureConfig;
import net.mcreator.jujutsufaith.entity.EntityDismantleEntity;
import net.mcreator.jujutsufaith.init.ModEffects;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import standin.Game;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Sukuna and the shared skill dispatch (section F): key presses, JujutsuCraft's Sukuna procedures and their mixins. */
class SukunaTest {
    private final Game game = Game.boot();

    /**
     * Writes the technique into the capability before returning, so the first key press already
     * sees it.
     */
    private ServerPlayer player(String name, double x, double z, int technique) {
        ServerLevel level = game.server.m_129783_();
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(p);
        vars(p).PlayerCurseTechnique = technique;
        return p;
    }

    /**
     * Throws when the player has no variables capability.
     */
    private static JujutsucraftModVariables.PlayerVariables vars(ServerPlayer p) {
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow();
    }

    /**
     * true presses the start-technique key and false the change-technique key, each given the
     * player's level and position as the key handler passes them.
     */
    private static void press(ServerPlayer p, boolean start) {
        if (start) KeyStartTechniqueOnKeyPressedProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
        else KeyChangeTechniqueOnKeyPressedProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
    }

    @Test
    void job33GojoCyclesToTheModSlotAndStartsIt() {
        ServerPlayer gojo = player("Gojo", 1000, 1000, 2);
        // Slot 8 is set first so a single change press lands on slot 9.
        vars(gojo).PlayerSelectCurseTechnique = 8;
        press(gojo, false);
        assertEquals(9.0, vars(gojo).PlayerSelectCurseTechnique);
        assertEquals("Teleport Red", vars(gojo).PlayerSelectCurseTechniqueName);
        assertEquals(400.0, vars(gojo).PlayerSelectCurseTechniqueCost);
        press(gojo, true);
        assertEquals(209.0, gojo.getPersistentData().m_128459_("skill"));
        // Two more change presses step the slot from 9 to 11, one slot per press.
        press(gojo, false);
        press(gojo, false);
        assertEquals(11.0, vars(gojo).PlayerSelectCurseTechnique);
        assertEquals("Gravity Well", vars(gojo).PlayerSelectCurseTechniqueName);
    }

    @Test
    void job34WaffleDismantleNeedsSpecialGradeThenSpawnsItsGrid() {
        ServerPlayer sukuna = player("Sukuna", 1100, 1000, 1);
        vars(sukuna).PlayerSelectCurseTechnique = 14;
        // This first press comes before the player holds the special-grade advancement, so skill
        // must not become 114 and the last message must name Special Grade.
        press(sukuna, true);
        assertNotEquals(114.0, sukuna.getPersistentData().m_128459_("skill"));
        assertTrue(sukuna.receivedMessages().get(sukuna.receivedMessages().size() - 1).contains("Special Grade"));
        Advancement grade = game.server.m_129889_().m_136041_(new ResourceLocation("jujutsucraft:sorcerer_grade_special"));
        // Awards every criterion of the advancement so the player holds it; the same press then
        // succeeds.
        for (String c : grade.m_138325_().keySet()) sukuna.m_8960_().m_135988_(grade, c);
        press(sukuna, true);
        assertEquals(114.0, sukuna.getPersistentData().m_128459_("skill"));
        // Six calls of the technique procedure carry the skill through to spawning its grid; 36
        // entities are expected in a 60-by-60 box around the player.
        for (int i = 0; i < 6; i++)
            CursedTechniqueSukunaProcedure.execute(sukuna.m_9236_(), sukuna.m_20185_(), sukuna.m_20186_(), sukuna.m_20189_(), sukuna);
        AABB around = new AABB(1070, 30, 970, 1130, 100, 1030);
        List<EntityDismantleEntity> grid = sukuna.m_9236_().m_45976_(EntityDismantleEntity.class, around);
        assertEquals(36, grid.size());
    }

    @Test
    void job35DismantleBleedsThoseNearTheSlashButNotTheCaster() {
        ServerPlayer sukuna = player("Slicer", 1200, 1000, 1);
        ServerPlayer near = player("Near", 1203, 1000, 0);
        // Near stands 3 blocks from the caster and Far 20, so one should be reached by the slash
        // and the other not.
        ServerPlayer far = player("Far", 1220, 1000, 0);
        // Skill 105 is set so DismantleProcedure runs as that skill; the single tick lets what it
        // spawned reach the players.
        sukuna.getPersistentData().m_128347_("skill", 105);
        DismantleProcedure.execute(sukuna.m_9236_(), sukuna.m_20185_(), sukuna.m_20186_(), sukuna.m_20189_(), sukuna);
        game.tick(1);
        assertTrue(near.m_21023_(ModEffects.BLEED.get()));
        assertFalse(far.m_21023_(ModEffects.BLEED.get()));
        assertFalse(sukuna.m_21023_(ModEffects.BLEED.get()));
    }

    @Test
    void job36CleaveQueuesItsWebOfVisualSlashesOverTicks() {
        ServerPlayer sukuna = player("Cleaver", 1300, 1000, 1);
        // The procedure reads cnt1 as 6; its six slashes appear only over later ticks, so the box
        // is still empty straight after the call.
        sukuna.getPersistentData().m_128347_("cnt1", 6);
        CleaveProcedure.execute(sukuna.m_9236_(), sukuna);
        AABB web = new AABB(1290, 54, 990, 1310, 74, 1010);
        assertTrue(sukuna.m_9236_().m_45976_(ProjectileSlashEntity.class, web).isEmpty());
        game.tick(10);
        List<ProjectileSlashEntity> slashes = sukuna.m_9236_().m_45976_(ProjectileSlashEntity.class, web);
        assertEquals(6, slashes.size());
        // Every slash carries the CleaveVisual flag and the caster's UUID, as a string, under
        // OwnerUUID.
        assertTrue(slashes.stream().allMatch(s -> s.getPersistentData().m_128471_("CleaveVisual")
                && s.getPersistentData().m_128461_("OwnerUUID").equals(sukuna.m_20148_().toString())));
        // 200 further ticks give every slash time to expire.
        game.tick(200);
        assertTrue(sukuna.m_9236_().m_45976_(ProjectileSlashEntity.class, web).isEmpty(), "the web's slashes expire");
    }

    @Test
    void job37SoulSlashDebuffsThoseNearbyButNotItsOwner() {
        ServerPlayer owner = player("SoulOwner", 1400, 1000, 21);
        ServerPlayer victim = player("SoulVictim", 1401, 1000, 0);
        ProjectileSlashEntity slash = JujutsucraftModEntities.PROJECTILE_SLASH.get().m_20615_(owner.m_9236_());
        // Half a block from both owner and victim, so both are equally close and only the
        // OwnerUUID check keeps the owner clear.
        slash.m_7678_(1400.5, 64, 1000, 0, 0);
        slash.getPersistentData().m_128379_("SoulDismantle", true);
        slash.getPersistentData().m_128359_("OwnerUUID", owner.m_20148_().toString());
        owner.m_9236_().m_7967_(slash);
        game.tick(1);
        // The client draws the slash through the renderer it registered for the type (the mod's mixin scales it).
        ((ProjectileSlashRenderer) Minecraft.m_91087_().m_91290_().m_114382_(slash)).preRender(new PoseStack(), slash, null,
                MultiBufferSource.NONE, VertexConsumer.NONE, false, 0, 0xF000F0, 0, 1, 1, 1, 1);
        assertTrue(victim.m_21023_(MobEffects.f_19615_) && victim.m_21023_(MobEffects.f_19613_));
        assertFalse(owner.m_21023_(MobEffects.f_19615_));
        // The expected width scales with the configured size multiplier, so it follows any change
        // to SlashTextureConfig.
        assertEquals(4.5 * SlashTextureConfig.getSizeMultiplier(), slash.getPersistentData().m_128459_("SlashWidth"), 1e-4); // a soul slash: 0.6x
    }

    @Test
    void job38ShrineHitsSpawnVisualSlashesOnTheVictim() {
        ServerPlayer sukuna = player("ShrineOwner", 1500, 1000, 1);
        ServerPlayer victim = player("ShrineVictim", 1504, 1000, 0);
        // The domain effect together with skill_domain 1 make the following hurt count as a shrine
        // hit.
        sukuna.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 200));
        sukuna.getPersistentData().m_128347_("skill_domain", 1);
        victim.m_6469_(victim.m_269291_().m_269075_(sukuna), 2);
        // Slashes are searched for in the victim's box grown by 1 on every side, and exactly three
        // must be there.
        List<ProjectileSlashEntity> slashes = victim.m_9236_().m_45976_(ProjectileSlashEntity.class, victim.m_20191_().m_82400_(1));
        assertEquals(3, slashes.size());
        assertTrue(slashes.stream().allMatch(s -> s.getPersistentData().m_128471_("PureVisual")));
        assertTrue(slashes.stream().allMatch(s -> s.m_20147_() && s.m_21525_() && s.m_20068_() && s.m_20067_()));
        // Removes the domain effect so it does not carry on into later ticks of this game.
        sukuna.m_21195_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
    }

    @Test
    void job38ShrineStandsBehindItsCaster() {
        ServerPlayer sukuna = player("ShrineBuilder", 1600, 1000, 1);
        // Cast at the caster's own position; exactly one shrine must be within 5 blocks, at 3 less
        // on z than the caster.
        MalevolentShrineProcedure.execute(sukuna.m_9236_(), 1600, 64, 1000, sukuna);
        List<EntityMalevolentShrineEntity> shrines = sukuna.m_9236_().m_45976_(EntityMalevolentShrineEntity.class, sukuna.m_20191_().m_82400_(5));
        assertEquals(1, shrines.size());
        assertEquals(sukuna.m_20189_() - 3, shrines.get(0).m_20189_(), 1e-6);
    }

    @Test
    void job39FugaArrowBurstsOncePerShotAtItsMark() {
        ServerLevel level = game.server.m_129783_();
        FlameArrowEntity arrow = JujutsucraftModEntities.FLAME_ARROW.get().m_20615_(level);
        arrow.m_7678_(1800, 70, 1000, 0, 0);
        // cnt2 1 and y_pos 64 are preset; the first tick must send the burst particle at x 1800, y
        // 65.
        arrow.getPersistentData().m_128347_("cnt2", 1);
        arrow.getPersistentData().m_128347_("y_pos", 64);
        level.m_7967_(arrow);
        // Assigning a list turns particle capture on; the finally block sets it back to null and
        // removes the arrow even when an assertion throws.
        level.sentParticles = new ArrayList<>();
        try {
            game.tick(1);
            assertTrue(level.sentParticles.stream().anyMatch(p -> p.type() == ParticleTypes.f_123747_ && p.x() == 1800 && p.y() == 65), level.sentParticles.toString());
            level.sentParticles.clear();
            game.tick(1);
            // The second tick must send nothing at x 1800, so the burst fires once per shot.
            assertTrue(level.sentParticles.stream().noneMatch(p -> p.x() == 1800), level.sentParticles.toString());
        } finally {
            level.sentParticles = null;
            arrow.m_146870_();
        }
    }

    @Test
    void job40FingerlessModeGivesSukunaItsPerksAtLogin() {
        ServerPlayer sukuna = player("Fingerless", 1700, 1000, 1);
        // The command switches fingerless mode for the whole server, so the finally block turns it
        // back off and takes the player off the list.
        game.command("sukunagrade fingerless true");
        try {
            // Adding the player to the player list and posting the login event lets the login
            // handling grant the perks; skill 114 must then start without the advancement that
            // job34 needed.
            game.server.m_6846_().m_11314_().add(sukuna);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sukuna));
            vars(sukuna).PlayerSelectCurseTechnique = 14;
            press(sukuna, true);
            assertEquals(114.0, sukuna.getPersistentData().m_128459_("skill"));
        } finally {
            game.command("sukunagrade fingerless false");
            game.server.m_6846_().m_11314_().remove(sukuna);
        }
    }

    @Test
    void job41WoundedSukunaNpcGetsStrengthAndConcentration() {
        LivingEntity sukuna = JujutsucraftModEntities.SUKUNA.get().m_20615_(game.server.m_129783_());
        sukuna.m_7678_(1800, 64, 1000, 0, 0);
        // At 20% health one AI call must give amplifier 4 and deep concentration; the mob is never
        // added to the level.
        sukuna.m_21153_(sukuna.m_21233_() * 0.2f);
        AISukunaProcedure.execute(sukuna.m_9236_(), 1800, 64, 1000, sukuna);
        assertEquals(4, sukuna.m_21124_(MobEffects.f_19600_).m_19564_());
        assertTrue(sukuna.m_21023_(JujutsucraftModMobEffects.DEEP_CONCENTRATION.get()));
    }
}
