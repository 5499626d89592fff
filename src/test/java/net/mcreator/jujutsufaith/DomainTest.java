/*
 * Runs JujutsuCraft's domain effect and barrier procedure on a server level and checks the domain
 * behaviour the mod adds: the world-wide domain radius swapped for NPC domains and restored,
 * player barriers using the caster's own radius, sure-hit switched off cancelling the caster's
 * damage, blocks restored and tracked blocks and summons removed when a domain ends, and cooldown
 * reduction and buffs inside a domain. Several tests give the domain's centre through the
 * persistent doubles x_pos_doma, y_pos_doma and z_pos_doma on the caster. Each test places its
 * entities thousands of blocks from the others'. The shared world radius and the static NPC
 * override are written back by the tests that change them.
 */
package net.mcreator.jujutsufaith;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionCreateBarrierProcedure;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainLifecycleManager;
import net.mcreator.jujutsufaith.events.DomainRadiusOverrideHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.*;

/** Domain expansion: radius, sure-hit, block restoration, lifecycle cleanup and buffs of the mod's domains. */
class DomainTest {
    private final Game game = Game.boot();
    private final ServerLevel level = game.server.m_129783_();
    private final MobEffect domain = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();

    /**
     * Players are placed at y 64 and added to the level before they are returned.
     */
    private ServerPlayer newPlayer(String name, double x, double z) {
        ServerPlayer p = new ServerPlayer(game.server, level, name);
        p.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(p);
        return p;
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T e = type.m_20615_(level);
        e.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(e);
        return e;
    }

    @Test
    void job25NpcDomainSwapsTheWorldRadiusAndRestoresIt() {
        JujutsucraftModVariables.MapVariables map = JujutsucraftModVariables.MapVariables.get(level);
        double before = map.DomainExpansionRadius, override = DomainRadiusOverrideHandler.npcRadiusOverride;
        // The override is set to 80, yet the radius is expected to read 50 while the domain is on,
        // so the value applied is at most 50.
        DomainRadiusOverrideHandler.npcRadiusOverride = 80;
        LivingEntity jogo = spawn(JujutsucraftModEntities.JOGO.get(), 2500, 2500);
        jogo.m_7292_(new MobEffectInstance(domain, 200));
        // The check follows the effect's addition with no tick, so the swap has to happen when the
        // effect is added.
        assertEquals(50.0, map.DomainExpansionRadius);
        jogo.m_21195_(domain);
        assertEquals(before, map.DomainExpansionRadius);
        // The second domain is never removed; discarding the entity alone must restore the radius.
        jogo.m_7292_(new MobEffectInstance(domain, 200));
        jogo.m_146870_(); // discarded with its domain still on
        assertEquals(before, map.DomainExpansionRadius);
        DomainRadiusOverrideHandler.npcRadiusOverride = override;
    }

    @Test
    void job25RefreshedNpcDomainStillRestoresTheWorldRadius() {
        JujutsucraftModVariables.MapVariables map = JujutsucraftModVariables.MapVariables.get(level);
        double before = map.DomainExpansionRadius;
        LivingEntity jogo = spawn(JujutsucraftModEntities.JOGO.get(), -2500, -2500);
        jogo.m_7292_(new MobEffectInstance(domain, 200));
        // The second add arrives while the radius is already swapped; the assertion requires the
        // single removal to return to the value from before the first add, not to the swapped one.
        jogo.m_7292_(new MobEffectInstance(domain, 300));
        jogo.m_21195_(domain);
        assertEquals(before, map.DomainExpansionRadius);
    }

    @Test
    void job26PlayerBarrierUsesTheCastersOwnRadius() {
        JujutsucraftModVariables.MapVariables map = JujutsucraftModVariables.MapVariables.get(level);
        double before = map.DomainExpansionRadius;
        ServerPlayer caster = newPlayer("BarrierCaster", 2600, 2600);
        // A closed radius of 30 on the caster's capability is expected to become the world radius
        // as it stands when the barrier is built.
        caster.getCapability(DomainControlCapability.INSTANCE).orElseThrow().setClosedDomainRadius(30);
        DomainExpansionCreateBarrierProcedure.execute(level, 2600, 64, 2600, caster);
        assertEquals(30.0, map.DomainExpansionRadius);
        caster.getPersistentData().m_128347_("cnt2", 1); // open barrier: own radius 100, capped at 20
        DomainExpansionCreateBarrierProcedure.execute(level, 2600, 64, 2600, caster);
        assertEquals(20.0, map.DomainExpansionRadius);
        // The world radius is written back, because the barrier procedure changes it and it is
        // shared across tests.
        map.DomainExpansionRadius = before;
    }

    @Test
    void job27SureHitOffCancelsTheCastersAttacks() {
        ServerPlayer caster = newPlayer("NoSureHit", 2700, 2700);
        ServerPlayer target = newPlayer("SureHitTarget", 2702, 2700);
        caster.m_7292_(new MobEffectInstance(domain, 200));
        DomainControlCapability.IDomainControl cap = caster.getCapability(DomainControlCapability.INSTANCE).orElseThrow();
        // With sure-hit off, 4 damage from the caster must leave the target's health unchanged;
        // with it on, the same hit must lower it.
        cap.setSureHitEnabled(false);
        float hp = target.m_21223_();
        target.m_6469_(caster.m_269291_().m_269075_(caster), 4);
        assertEquals(hp, target.m_21223_());
        cap.setSureHitEnabled(true);
        target.m_6469_(caster.m_269291_().m_269075_(caster), 4);
        assertTrue(target.m_21223_() < hp);
        caster.m_21195_(domain);
    }

    @Test
    void job29DomainEndRestoresItsBlocksWithinTheRadius() {
        ResourceLocation id = new ResourceLocation("jujutsucraft", "domain_floor");
        // The block is registered only when the id is absent, so a second registration of the same
        // id never happens.
        if (!ForgeRegistries.BLOCKS.containsKey(id)) ForgeRegistries.BLOCKS.register(id, new Block());
        Block floor = ForgeRegistries.BLOCKS.getValue(id);
        ServerPlayer caster = newPlayer("Restorer", 2900, 2900);
        CompoundTag data = caster.getPersistentData();
        data.m_128347_("x_pos_doma", 2900);
        data.m_128347_("y_pos_doma", 64);
        data.m_128347_("z_pos_doma", 2900);
        // The three blocks lie 5, 10 and 20 blocks from the domain centre: the first holds an old
        // block record and must become bedrock, the second has no record and must become air, and
        // the third, farthest out, must keep the floor block.
        BlockPos withOld = new BlockPos(2905, 63, 2900), plain = new BlockPos(2890, 63, 2900), far = new BlockPos(2920, 63, 2900);
        for (BlockPos p : new BlockPos[]{withOld, plain, far}) level.m_7731_(p, floor.m_49966_(), 3);
        BlockEntity be = new BlockEntity(withOld, floor.m_49966_());
        // The block entity's persistent data names the block to put back when the domain ends.
        be.getPersistentData().m_128359_("old_block", "minecraft:bedrock");
        level.m_151523_(be);
        caster.m_7292_(new MobEffectInstance(domain, 200));
        caster.m_21195_(domain);
        assertSame(Blocks.f_50752_, level.m_8055_(withOld).m_60734_());
        assertSame(Blocks.f_50016_, level.m_8055_(plain).m_60734_());
        assertSame(floor, level.m_8055_(far).m_60734_());
    }

    @Test
    void job30DomainEndOrOwnerDeathRemovesTrackedBlocksAndSummons() {
        ServerPlayer owner = newPlayer("FloraOwner", 3000, 3000);
        BlockPos flora = new BlockPos(3004, 64, 3000);
        level.m_7731_(flora, Blocks.f_50034_.m_49966_(), 3);
        DomainLifecycleManager.trackBlock(owner, flora);
        // A two-tick domain with three ticks run lets the effect run out on its own instead of
        // being removed.
        owner.m_7292_(new MobEffectInstance(domain, 2));
        game.tick(3);
        assertFalse(owner.m_21023_(domain));
        assertSame(Blocks.f_50016_, level.m_8055_(flora).m_60734_(), "the domain ran out and its flora went");

        LivingEntity dagon = spawn(JujutsucraftModEntities.DAGON.get(), 3000, 3100);
        Entity summon = spawn(EntityType.f_20455_, 3003, 3100);
        DomainLifecycleManager.trackSummonedEntity(dagon, summon);
        // Damage of 100000 kills Dagon outright; its tracked summon must then be removed.
        dagon.m_6469_(level.m_269111_().m_269264_(), 100000);
        assertFalse(dagon.m_6084_());
        assertTrue(summon.m_213877_());
    }

    @Test
    void job30EndedDomainLeavesLaterLavaAlone() {
        ServerPlayer caster = newPlayer("PastCaster", -3000, -3000);
        CompoundTag data = caster.getPersistentData();
        data.m_128347_("x_pos_doma", -3000);
        data.m_128347_("y_pos_doma", 64);
        data.m_128347_("z_pos_doma", -3000);
        caster.m_7292_(new MobEffectInstance(domain, 200));
        // One tick with the domain active, then removal, so the domain has fully ended before the
        // lava appears.
        game.tick(1);
        caster.m_21195_(domain);
        BlockPos lava = new BlockPos(-2995, 64, -3000);
        level.m_7731_(lava, Blocks.f_49991_.m_49966_(), 3);
        // The caster dies after its domain ended; lava placed five blocks from the old centre
        // afterwards must stay.
        caster.m_6469_(level.m_269111_().m_269264_(), 100000);
        assertSame(Blocks.f_49991_, level.m_8055_(lava).m_60734_());
    }

    @Test
    void job31DomainShortensCooldownAndGivesDagonBuffs() {
        // A single block under the caster at y 63.
        level.m_7731_(new BlockPos(3200, 63, 3200), Blocks.f_50752_.m_49966_(), 3); // ground, so the caster stays in its domain
        ServerPlayer caster = newPlayer("BuffedCaster", 3200, 3200);
        CompoundTag data = caster.getPersistentData();
        data.m_128347_("x_pos_doma", 3200);
        data.m_128347_("y_pos_doma", 64);
        data.m_128347_("z_pos_doma", 3200);
        // Technique 8 is what the assertions link to the Dagon buffs and the dagon_summons list.
        caster.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElseThrow().PlayerCurseTechnique = 8;
        caster.m_7292_(new MobEffectInstance(domain, 400));
        caster.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 1000));
        game.tick(81);
        // jjfDomainCooldownInterval 80 / Reduction 50: the cooldown was halved once.
        assertTrue(caster.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()).m_19557_() < 600);
        assertTrue(caster.m_21023_(MobEffects.f_19608_));
        // List type 10 is the NBT compound tag type, so this reads dagon_summons as a list of
        // compounds.
        assertFalse(data.m_128437_("dagon_summons", 10).isEmpty());
        caster.m_21195_(domain);
    }
}
