/*
 * Runs one pass of an angel-themed domain for a caster each time execute is called, reading the
 * domain centre from the caster's persistent data and the power level from its DOMAIN_EXPANSION
 * effect. Every call scatters light particles around the centre. Unless the caster is flagged
 * "Failed", every other entity in range that LogicAttackDomainProcedure accepts is hit through
 * RangeAttackProcedure, wrapped in chain blocks, and given particles, sounds and status effects.
 * Chain positions are stored per caster id in the static DOMAIN_CHAINS map. execute only prunes
 * entries whose block is gone, and cleanupDomainChains is the public call that removes the chains
 * from the world.
 */
package net.mcreator.jujutsufaith.procedures;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LogicAttackDomainProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * AngelDomainActiveProcedure - Sistema de Dominio del Ángel con Cadenas Sagradas
 */
public class AngelDomainActiveProcedure {

    // --- CONFIGURACIÓN DE DAÑO ---
    private static final double BASE_DAMAGE = 12.0;
    /**
     * Used instead of BASE_DAMAGE whenever the caster's DOMAIN_EXPANSION amplifier is above 0.
     */
    private static final double OPEN_BARRIER_DAMAGE = 15.0;
    private static final double KNOCKBACK = 1.5;
    /**
     * Not a search radius: it is only written to the caster's "Range" key before each
     * RangeAttackProcedure call.
     */
    private static final double ATTACK_RANGE = 3.0; // Alcance del ataque

    // Efectos de status
    private static final boolean ENABLE_SLOWNESS = true;
    private static final int SLOWNESS_DURATION = 60; // ticks (3 segundos)
    private static final int SLOWNESS_AMPLIFIER = 2; // Slowness III

    private static final boolean ENABLE_WEAKNESS = true;
    private static final int WEAKNESS_DURATION = 60; // ticks (3 segundos)
    private static final int WEAKNESS_AMPLIFIER = 1; // Weakness II

    private static final boolean ENABLE_BLINDNESS = true;
    private static final int BLINDNESS_DURATION = 40; // ticks (2 segundos)
    private static final int BLINDNESS_AMPLIFIER = 0;

    private static final boolean ENABLE_GLOWING = true;
    private static final int GLOWING_DURATION = 60;

    // Cadenas
    private static final boolean ENABLE_CHAIN_VISUAL = true;
    /**
     * The chains are spread evenly around the target, so 6 gives one every 60 degrees.
     */
    private static final int CHAINS_PER_TARGET = 6;
    private static final double CHAIN_RADIUS = 1.5; // Radio de envoltura

    // Partículas
    private static final boolean ENABLE_LIGHT_PARTICLES = true;
    /**
     * The second hit burst uses three fifths of this in integer arithmetic, 25 * 3 / 5 = 15.
     */
    private static final int LIGHT_PARTICLE_COUNT = 25;

    private static final boolean ENABLE_AMBIENT_PARTICLES = true;
    private static final int AMBIENT_PARTICLE_COUNT = 8;

    // Audio
    private static final boolean ENABLE_CHAIN_SOUND = true;
    private static final float CHAIN_SOUND_VOLUME = 1.0f;
    private static final boolean ENABLE_HOLY_SOUND = true;
    private static final float HOLY_SOUND_VOLUME = 0.8f;

    // Cadenas colocadas por cada lanzador (id de entidad)
    private static final HashMap<Integer, Set<BlockPos>> DOMAIN_CHAINS = new HashMap<>();
    private static final long CHAIN_LIFETIME = 100; // ticks (5 segundos)

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;

        // tick stays 0 when the caster lacks the effect, and 0 passes both the tick % 5 and tick %
        // 20 checks, so the rings and the pruning then run on every call.
        double range = 0, tick = 0;
        int amplifier = 0;

        // --- VERIFICACIÓN DE POTENCIA ---
        if (entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            tick = livingEntity.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19557_();
            amplifier = livingEntity.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()).m_19564_();
        }

        // Scales the world-wide DomainExpansionRadius by 6; with a radius of 16, range is 96 and
        // most of the derived sizes below use range / 2 = 48.
        range = (JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius) * 6.0;

        // The domain centre comes from these three persistent keys on the caster, not from the
        // caster's current position.
        double x_pos = entity.getPersistentData().m_128459_("x_pos_doma");
        double y_pos = entity.getPersistentData().m_128459_("y_pos_doma");
        double z_pos = entity.getPersistentData().m_128459_("z_pos_doma");

        // --- EFECTOS VISUALES (Efímeros, no alteran el mapa) ---
        if (world instanceof ServerLevel serverLevel) {
            // Esencia luminosa flotante
            for (int i = 0; i < 8; i++) {
                // Random points within a horizontal disc of radius range * 0.5 and a vertical band
                // of ±0.2 * range; with range 96 that is up to 48 blocks out and ±19.2 blocks up
                // or down.
                double angle = Math.toRadians(Math.random() * 360);
                double radius = range * 0.5 * Math.random();
                double px = x_pos + Math.cos(angle) * radius;
                double py = y_pos + (Math.random() - 0.5) * range * 0.4;
                double pz = z_pos + Math.sin(angle) * radius;

                serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0.1, 0.1, 0.1, 0.02);
                serverLevel.m_8767_(ParticleTypes.f_175827_, px, py, pz, 1, 0.15, 0.15, 0.15, 0.01);
            }

            // Anillos de luz periódicos en la esfera de dominio
            if (tick % 5 == 0) {
                // The ring's start angle advances 8 degrees per tick, so it turns between runs; at
                // tick 40 it starts at 320 degrees, and its 12 points, 30 degrees apart, close a
                // full circle 3 blocks above the centre.
                double ringAngle = Math.toRadians(tick * 8);
                for (int i = 0; i < 12; i++) {
                    double pointAngle = ringAngle + Math.toRadians(i * 30);
                    double ringRadius = range * 0.5;
                    double px = x_pos + Math.cos(pointAngle) * ringRadius;
                    double pz = z_pos + Math.sin(pointAngle) * ringRadius;

                    serverLevel.m_8767_(ParticleTypes.f_123810_, px, y_pos + 3, pz, 2, 0.1, 0.5, 0.1, 0.03);
                    serverLevel.m_8767_(ParticleTypes.f_175827_, px, y_pos + 3, pz, 1, 0.05, 0.3, 0.05, 0.01);
                }
            }
        }

        // --- LIMPIEZA AUTOMÁTICA ---
        if (tick % 20 == 0) { // Cada segundo
            // Only trims the registry for this caster; chain blocks stay in the world until
            // cleanupDomainChains runs.
            cleanupOldChains(world, entity.m_19879_());
        }

        // --- LÓGICA DE COLISIÓN ---
        if (!entity.getPersistentData().m_128471_("Failed")) {
            Vec3 center = new Vec3(x_pos, y_pos, z_pos);

            // Filtrar y ordenar entidades
            List<Entity> targetsInDomain = world.m_6443_(Entity.class, new AABB(center, center).m_82400_(range / 2.0), e -> true).stream()
                    .sorted(Comparator.comparingDouble(candidate -> candidate.m_20238_(center)))
                    .toList();

            for (Entity target : targetsInDomain) {
                // The caster lies inside its own domain box, so it must be skipped before the
                // attack check.
                if (entity == target) continue; // Excluir al lanzador

                // Verificación de ataque del Dominio
                if (LogicAttackDomainProcedure.execute(world, entity, target)) {
                    double target_x = target.m_20185_();
                    // Aims at half the target's height rather than its feet; with y 64 and height
                    // 1.8 this gives 64.9, and the chains, particles and sounds reuse this point.
                    double target_y = target.m_20186_() + (target.m_20206_() * 0.5);
                    double target_z = target.m_20189_();

                    // 1. DAÑO CON KNOCKBACK
                    double baseDamage = (amplifier > 0) ? OPEN_BARRIER_DAMAGE : BASE_DAMAGE;
                    // These keys are written onto the caster right before RangeAttackProcedure,
                    // which is passed the caster, and they are overwritten again for each later
                    // target.
                    entity.getPersistentData().m_128347_("Damage", baseDamage);
                    entity.getPersistentData().m_128347_("knockback", KNOCKBACK);
                    entity.getPersistentData().m_128347_("Range", ATTACK_RANGE);
                    entity.getPersistentData().m_128347_("projectile_type", 5.0);
                    entity.getPersistentData().m_128379_("ignore", true);

                    RangeAttackProcedure.execute(world, target_x, target_y, target_z, entity);

                    // 2. CADENAS SAGRADAS COMO BLOQUES
                    if (world instanceof ServerLevel serverLevel) {
                        // Chains are placed every time a target is hit, so a target hit on several
                        // passes adds positions to the same caster set.
                        createHolyChains(serverLevel, entity.m_19879_(), target, target_x, target_y, target_z);
                    }

                    // 3. PARTÍCULAS
                    if (world instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123810_, target_x, target_y, target_z, LIGHT_PARTICLE_COUNT, 0.4, 0.4, 0.4, 0.15);
                        serverLevel.m_8767_(ParticleTypes.f_175827_, target_x, target_y, target_z, LIGHT_PARTICLE_COUNT * 3 / 5, 0.3, 0.3, 0.3, 0.1);
                        serverLevel.m_8767_(ParticleTypes.f_175830_, target_x, target_y, target_z, 8, 0.2, 0.2, 0.2, 0.05);

                        // Rayos de luz vertical hacia el cielo
                        for (int i = 0; i < 5; i++) {
                            // Five small columns, each shifted up to ±0.25 sideways and placed 5
                            // blocks above the aim point.
                            double offsetX = (Math.random() - 0.5) * 0.5;
                            double offsetZ = (Math.random() - 0.5) * 0.5;
                            serverLevel.m_8767_(ParticleTypes.f_123810_, target_x + offsetX, target_y + 5, target_z + offsetZ, 3, 0.1, 0.0, 0.1, 0.05);
                        }
                    }

                    // 4. AUDIO
                    if (world instanceof Level level && !level.m_5776_()) {
                        // Sounds play only on the server side; the pitches 1.5 and 1.8 are fixed,
                        // while the volumes come from the constants.
                        level.m_5594_((Player) null, BlockPos.m_274561_(target_x, target_y, target_z),
                                ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.chain.place")),
                                SoundSource.NEUTRAL, CHAIN_SOUND_VOLUME, 1.5f);
                        level.m_5594_((Player) null, BlockPos.m_274561_(target_x, target_y, target_z),
                                ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.amethyst_block.chime")),
                                SoundSource.NEUTRAL, HOLY_SOUND_VOLUME, 1.8f);
                    }

                    // 5. EFECTOS DE ESTATUS DE CONTROL
                    if (target instanceof LivingEntity livingTarget && !livingTarget.m_9236_().m_5776_()) {
                        // Applied only when the target's own level is server side; durations are
                        // in ticks, so 60 is 3 seconds.
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOWNESS_DURATION, SLOWNESS_AMPLIFIER, false, false));
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19613_, WEAKNESS_DURATION, WEAKNESS_AMPLIFIER, false, false));
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19610_, BLINDNESS_DURATION, BLINDNESS_AMPLIFIER, false, false));
                        livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOWING_DURATION, 0, false, false));
                    }
                }
            }
        }
    }

    /**
     * Crea cadenas sagradas alrededor y encima del objetivo y las registra para el lanzador
     */
    private static void createHolyChains(ServerLevel level, int casterId, Entity target, double x, double y, double z) {
        // The per-caster set is created on first use and kept until cleanupDomainChains removes
        // it; being a set, a position hit twice is stored once.
        Set<BlockPos> chains = DOMAIN_CHAINS.computeIfAbsent(casterId, k -> new HashSet<>());

        // Crear cadenas envolviendo al objetivo (coordenadas redondeadas a enteros)
        for (int i = 0; i < CHAINS_PER_TARGET; i++) {
            // With 6 chains and radius 1.5, a target at x 10.2 gets a chain at floor(11.7) = 11
            // for angle 0 and floor(8.7) = 8 for angle 180; floor, not truncation, keeps negative
            // coordinates correct, so -0.3 becomes -1.
            double angle = Math.toRadians((360.0 / CHAINS_PER_TARGET) * i);
            int chainX = (int) Math.floor(x + Math.cos(angle) * CHAIN_RADIUS);
            int chainY = (int) Math.floor(y);
            int chainZ = (int) Math.floor(z + Math.sin(angle) * CHAIN_RADIUS);

            BlockPos chainPos = new BlockPos(chainX, chainY, chainZ);

            // Several angles can round to the same block; re-placing over an existing chain is
            // allowed by canPlaceChain.
            if (canPlaceChain(level, chainPos)) {
                // Colocar bloque de cadena vertical
                BlockState chainState = Blocks.f_50184_.m_49966_()
                        .m_61124_(ChainBlock.f_55923_, Direction.Axis.Y);
                // The position is recorded only after the block is set, so the registry holds only
                // spots where a chain was placed.
                level.m_7731_(chainPos, chainState, 3);
                chains.add(chainPos);

                // Partícula de creación
                level.m_8767_(ParticleTypes.f_175827_, chainX + 0.5, chainY + 0.5, chainZ + 0.5, 3, 0.2, 0.2, 0.2, 0.02);
            }
        }

        // Cadena sobre la cabeza
        BlockPos topChain = new BlockPos((int) Math.floor(x), (int) Math.floor(y + target.m_20206_() + 1), (int) Math.floor(z));
        // The head chain sits one block above the target's top, measured from the mid-height aim
        // point; with y 64.9 and height 1.8, floor(67.7) puts it at y 67.
        if (canPlaceChain(level, topChain)) {
            BlockState chainState = Blocks.f_50184_.m_49966_()
                    .m_61124_(ChainBlock.f_55923_, Direction.Axis.Y);
            level.m_7731_(topChain, chainState, 3);
            chains.add(topChain);

            level.m_8767_(ParticleTypes.f_123810_, topChain.m_123341_() + 0.5, topChain.m_123342_() + 0.5,
                    topChain.m_123343_() + 0.5, 5, 0.1, 0.1, 0.1, 0.05);
        }
    }

    /**
     * Comprueba si se puede colocar una cadena en la posición
     */
    private static boolean canPlaceChain(LevelAccessor world, BlockPos pos) {
        // A null world or position simply means no chain is placed.
        if (world == null || pos == null) return false;

        // Solid blocks other than chains are never overwritten, so a target standing in a wall
        // gets fewer than the full set of chains.
        BlockState state = world.m_8055_(pos);
        // Solo colocar si el bloque es aire o fluido, o ya es una cadena
        return world.m_46859_(pos) || state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60734_() == Blocks.f_50184_;
    }

    /**
     * Quita del registro las cadenas del lanzador que ya no existen en el mundo
     */
    private static void cleanupOldChains(LevelAccessor world, int casterId) {
        // Nothing is done for a caster that has never placed chains or whose set is already empty.
        Set<BlockPos> chains = DOMAIN_CHAINS.get(casterId);
        if (chains == null || chains.isEmpty()) return;

        // Filtrar posiciones cuya cadena ya fue rota o reemplazada
        Set<BlockPos> toRemove = new HashSet<>();
        // Positions are gathered first and removed after the loop, since removing from a HashSet
        // while iterating it would throw ConcurrentModificationException.
        for (BlockPos pos : chains) {
            BlockState state = world.m_8055_(pos);
            if (state.m_60734_() != Blocks.f_50184_) {
                toRemove.add(pos);
            }
        }
        // The set itself stays in DOMAIN_CHAINS even when it becomes empty.
        chains.removeAll(toRemove);
    }

    /**
     * Elimina del mundo todas las cadenas registradas para el lanzador
     */
    public static void cleanupDomainChains(LevelAccessor world, int entityId) {
        // Removing the entry first means the caster's registry is gone even if the world is null
        // and no blocks are touched.
        Set<BlockPos> chains = DOMAIN_CHAINS.remove(entityId);
        if (chains != null && world != null) {
            for (BlockPos pos : chains) {
                // Only positions still holding a chain are broken, so blocks that replaced a chain
                // since it was placed are left alone.
                if (world.m_8055_(pos).m_60734_() == Blocks.f_50184_) {
                    world.m_46961_(pos, false);

                    // Efecto de desvanecimiento
                    if (world instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_175827_,
                                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                8, 0.3, 0.3, 0.3, 0.03);
                        serverLevel.m_8767_(ParticleTypes.f_123810_,
                                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                5, 0.2, 0.2, 0.2, 0.05);
                    }
                }
            }
        }
    }
}
