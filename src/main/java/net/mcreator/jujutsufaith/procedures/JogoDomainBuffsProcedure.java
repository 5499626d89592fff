package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsufaith.capability.DomainControlCapability;
import net.mcreator.jujutsufaith.events.DomainLifecycleManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runs once per tick for a domain owner and only acts while the owner is alive, still has the
 * domain effect and has not lost a clash.
 */
public class JogoDomainBuffsProcedure {
	public static void execute(Level level, Entity entity) {
		if (entity == null)
			return;
		if (!entity.m_6084_() || !(entity instanceof LivingEntity))
			return;
		// Verifica se o dono ainda está com o efeito de Domain Expansion
		if (!((LivingEntity) entity).m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
			return;
		// VERIFICAÇÃO CRÍTICA: Só executa se o dono ainda está "vivo" no sistema de clash
		double domainClash = entity.getPersistentData().m_128459_("domain_clash");
		// A missing "domain_clash" key reads as 0, so an owner with no clash record counts as
		// having won.
		boolean entityWonClash = domainClash <= 0;
		if (!entityWonClash)
			return; // Dono perdeu o clash, não executa buffs
		// Resistência ao fogo perpétua (renovada a cada 5 segundos)
		if (entity.f_19797_ % 100 == 0) {
			((LivingEntity) entity).m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0, false, false));
		}
		// ===== SPAWN DE LAVA =====
		// Spawn lava em paredes próximas a cada 30 ticks (1.5 segundos)
		if (entity.f_19797_ % 30 == 0) {
			// VERIFICAÇÃO: Apenas se isJogoLavaEnabled for true
			boolean lavaAllowed = true;
			// Non-players always spawn lava; a player without the capability also defaults to
			// allowed.
			if (entity instanceof Player player) {
				lavaAllowed = player.getCapability(DomainControlCapability.INSTANCE)
						.map(DomainControlCapability.IDomainControl::isJogoLavaEnabled)
						.orElse(true);
			}
			if (lavaAllowed) {
				// Pega o centro da expansão
				double centerX = entity.getPersistentData().m_128441_("x_pos_doma") ? entity.getPersistentData().m_128459_("x_pos_doma") : entity.m_20185_();
				double centerY = entity.getPersistentData().m_128441_("y_pos_doma") ? entity.getPersistentData().m_128459_("y_pos_doma") : entity.m_20186_();
				double centerZ = entity.getPersistentData().m_128441_("z_pos_doma") ? entity.getPersistentData().m_128459_("z_pos_doma") : entity.m_20189_();
				// Número de lavas por evento (5-8)
				int lavaCount = 5 + level.f_46441_.m_188503_(4);
				for (int i = 0; i < lavaCount; i++) {
					// Gera ângulo aleatório ao redor do centro
					double angle = level.f_46441_.m_188500_() * Math.PI * 2;
					// Candidates land on a ring 12 to 15 blocks out, for example radius 13.5 at
					// angle 0 gives offsetX 13.5, offsetZ 0.
					double radius = 12.0 + level.f_46441_.m_188500_() * 3.0; // Raio da bolha ~12-15 blocos
					double offsetX = Math.cos(angle) * radius;
					double offsetZ = Math.sin(angle) * radius;
					// Vertical offset spans -5 to +10 around the centre height.
					double offsetY = level.f_46441_.m_188500_() * 15.0 - 5.0; // Altura aleatória
					// Calcula posição candidata
					double targetX = centerX + offsetX;
					double targetZ = centerZ + offsetZ;
					double candidateY = centerY + offsetY;
					// Converte para BlockPos inicial
					BlockPos candidatePos = new BlockPos((int) targetX, (int) candidateY, (int) targetZ);
					// Procura superfície válida na vertical
					BlockPos wallPos = findValidWallLavaPosition(level, candidatePos);
					// Spawna lava apenas se encontrou posição válida
					if (wallPos != null) {
						// Flag 3 sends a block update and syncs the change to clients.
						level.m_7731_(wallPos, Blocks.f_49991_.m_49966_(), 3);
						// Rastreia o bloco de lava no gerenciador do domínio
						DomainLifecycleManager.trackLavaBlock(entity, wallPos);
						// Chance de spawnar efeitos de fogo próximos (35% chance)
						if (level.f_46441_.m_188503_(100) < 35) {
							// Fire is only attempted next to lava that was actually placed.
							spawnFireEffects(level, wallPos, entity);
						}
					}
				}
			}
		}
	}

	// ============================================
	// Encontra superfície válida na vertical
	// ============================================
	private static BlockPos findValidWallLavaPosition(Level level, BlockPos startPos) {
		// Procura de 5 blocos acima até 9 blocos abaixo da posição inicial
		// Sobe para compensar terrenos mais altos
		for (int yOffset = 5; yOffset > -10; yOffset--) {
			// Scans 15 heights from +5 down to -9; the first solid, non-lava block that has an air
			// block above it or an air block beside it wins.
			BlockPos checkPos = startPos.m_7918_(0, yOffset, 0);
			BlockState blockState = level.m_8055_(checkPos);
			// Verifica se o bloco atual é sólido e não é lava
			if (blockState.m_280296_() && !blockState.m_60713_(Blocks.f_49991_)) {
				// Verifica se o bloco acima está vazio (ar)
				BlockPos abovePos = checkPos.m_7494_();
				BlockState aboveState = level.m_8055_(abovePos);
				// Returning the air block above the surface places the lava on top of the wall or
				// floor.
				if (aboveState.m_60795_()) {
					// Encontrou superfície! Retorna a posição acima do bloco sólido
					return abovePos;
				}
				// Se o bloco acima não é ar, tenta procurar lateral
				// Checa os 8 blocos ao redor desta altura
				for (int dx = -1; dx <= 1; dx++) {
					for (int dz = -1; dz <= 1; dz++) {
						if (dx == 0 && dz == 0)
							continue;
						// Side cells are taken at the solid block's own height, so lava can go
						// into an air gap beside the wall.
						BlockPos sidePos = checkPos.m_7918_(dx, 0, dz);
						if (level.m_8055_(sidePos).m_60795_()) {
							return sidePos;
						}
					}
				}
			}
		}
		// Null makes the caller skip this candidate without placing anything.
		return null; // Não encontrou posição válida
	}

	// ============================================
	// HELPER: Spawna efeitos de fogo próximos à lava
	// ============================================
	private static void spawnFireEffects(Level level, BlockPos lavaPos, Entity owner) {
		// Tenta colocar até 3 blocos de fogo ao redor da lava
		for (int i = 0; i < 3; i++) {
			// Offsets are -1..1 on X and Z and -1..0 on Y, so fire never goes above the lava's
			// level.
			BlockPos firePos = lavaPos.m_7918_(level.f_46441_.m_188503_(3) - 1, level.f_46441_.m_188503_(2) - 1, level.f_46441_.m_188503_(3) - 1);
			// Só spawna fogo se o bloco estiver vazio e o fogo puder se manter ali
			if (level.m_8055_(firePos).m_60795_() && net.minecraft.world.level.block.Blocks.f_50083_.m_49966_().m_60710_(level, firePos)) {
				// Tracked like the lava so the domain manager can remove it later.
				level.m_7731_(firePos, net.minecraft.world.level.block.Blocks.f_50083_.m_49966_(), 3);
				// Rastreia o bloco de fogo
				DomainLifecycleManager.trackBlock(owner, firePos);
			}
		}
	}
}
