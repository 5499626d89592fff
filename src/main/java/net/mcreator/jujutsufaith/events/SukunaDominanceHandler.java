/*
 * Drives a timed intimidation-and-kill sequence for the three Sukuna entity types, run on the
 * server from the living-tick event. Each tick, every living entity first has its entry in the
 * static stun map counted down and enforced. A Sukuna then either advances an active sequence kept
 * in its persistent data, or starts one after passing several gates: config, cooldown, a 60-tick
 * cadence, combat, a strength gap of at least 12 and a 15% roll. Starting records the cooldown,
 * freezes Sukuna, teleports it beside the target, stuns nearby entities and taunts. When the timer
 * reaches the voice duration, the target is killed and all state is undone.
 */
package net.mcreator.jujutsufaith.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.DomainExpansionEntityEntity;
import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.entity.GojoSatoruEntity;
import net.mcreator.jujutsucraft.entity.HanamiEntity;
import net.mcreator.jujutsucraft.entity.JogoEntity;
import net.mcreator.jujutsucraft.entity.SukunaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.procedures.CleaveProcedure;
import net.mcreator.jujutsufaith.config.SukunaDominanceConfig;
import net.mcreator.jujutsufaith.init.ModSounds;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsufaith")
public class SukunaDominanceHandler {

	private static final Random RANDOM = new Random();

	/**
	 * Sukuna UUID to the game time at which its last sequence started; isOnCooldown compares
	 * against this, and cleanupCooldowns prunes it.
	 */
	private static final Map<UUID, Long> DOMINANCE_COOLDOWNS = new HashMap<>();
	/**
	 * Cooldown is measured from the start of a sequence, so the execution phase itself uses up
	 * part of these 800 ticks.
	 */
	private static final long COOLDOWN_TICKS = 800;
	/**
	 * Short and long sequence lengths in ticks; 60 is used for a strength gap of 12 to 19, 100 for
	 * a gap of 20 or more.
	 */
	private static final int SHORT_VOICE_DURATION = 60;
	private static final int LONG_VOICE_DURATION = 100;

	/**
	 * Sequence state lives in Sukuna's persistent data tag, so each Sukuna tracks its own timer,
	 * duration and target UUID string.
	 */
	private static final String DOMINANCE_ACTIVE_KEY = "sukuna_dominance_active";
	private static final String DOMINANCE_TIMER_KEY = "sukuna_dominance_timer";
	private static final String DOMINANCE_DURATION_KEY = "sukuna_dominance_duration";
	private static final String DOMINANCE_TARGET_KEY = "sukuna_dominance_target";

	/**
	 * Entity UUID to remaining stun ticks, shared by every Sukuna and every level; any living
	 * entity's tick counts its own entry down.
	 */
	private static final Map<UUID, Integer> STUNNED_ENTITIES = new HashMap<>();

	@SubscribeEvent
	public static void onLivingUpdate(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		// The stun check below must run for every living entity, not only Sukuna, because stunned
		// victims maintain themselves on their own ticks.
		Level world = entity.m_9236_();

		// CHECK STUNNED ENTITIES FIRST - before any other logic
		checkAndMaintainStuns(entity);

		if (!(entity instanceof SukunaEntity || entity instanceof SukunaFushiguroEntity || entity instanceof SukunaPerfectEntity)) {
			return;
		}

		LivingEntity sukuna = entity;

		// Everything below, including all map writes, happens only when f_46443_ is false.
		if (world.f_46443_)
			return;
		if (!sukuna.m_6084_())
			return;

		// Disabling the config mid-sequence restores this Sukuna and clears every stun entry found
		// in the level, not only those it caused.
		if (!SukunaDominanceConfig.isDominanceEnabled(sukuna.m_20148_())) {
			// Clean up if was previously enabled
			if (sukuna.getPersistentData().m_128471_(DOMINANCE_ACTIVE_KEY)) {
				restoreSukunaAI(sukuna);
				restoreAllStunnedEntities(world); // Restore all stunned entities
			}
			return;
		}

		// Checked before the cooldown on purpose: initiation sets the cooldown, so testing the
		// cooldown first would stop an active sequence from ever advancing.
		if (sukuna.getPersistentData().m_128471_(DOMINANCE_ACTIVE_KEY)) {
			handleDominanceExecution(world, sukuna);
			return;
		}

		if (isOnCooldown(sukuna))
			return;

		// Only check every 60 ticks
		if (sukuna.f_19797_ % 60 != 0)
			return;

		if (!isInCombat(sukuna))
			return;

		// Check if current target is weak enough
		LivingEntity currentTarget = getCurrentTarget(sukuna);
		if (currentTarget == null || !isWeakEnough(sukuna, currentTarget))
			return;

		// A roll above 0.15 aborts, so each 60-tick check that passes the other gates starts a
		// sequence about 15% of the time.
		if (RANDOM.nextFloat() > 0.15f)
			return;

		// Requires at least one player within 30 blocks of Sukuna's bounding box, so sequences
		// only play out where someone can see them.
		List<Player> nearbyPlayers = world.m_45976_(Player.class, sukuna.m_20191_().m_82400_(30));
		if (nearbyPlayers.isEmpty())
			return;

		// Pass the current target as execution target
		initiateDominance(world, sukuna, currentTarget);
	}

	private static boolean isInCombat(LivingEntity sukuna) {
		// Counts as combat if m_21188_ is set and fewer than 200 ticks have passed since m_21213_,
		// or, for mobs, if the current target is alive and closer than 50 blocks.
		if (sukuna.m_21188_() != null && sukuna.f_19797_ - sukuna.m_21213_() < 200) {
			return true;
		}

		if (sukuna instanceof Mob) {
			Mob mobSukuna = (Mob) sukuna;
			if (mobSukuna.m_5448_() != null && mobSukuna.m_5448_().m_6084_() && mobSukuna.m_20270_(mobSukuna.m_5448_()) < 50.0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Mobs use their own target; any other LivingEntity falls back to m_21188_, which may be null.
	 */
	private static LivingEntity getCurrentTarget(LivingEntity sukuna) {
		if (sukuna instanceof Mob) {
			return ((Mob) sukuna).m_5448_();
		}
		return sukuna.m_21188_();
	}

	private static boolean isWeakEnough(LivingEntity sukuna, LivingEntity target) {
		if (target == null || !target.m_6084_())
			return false;

		// Other Sukuna variants, domain entities and players in either excluded mode are never
		// eligible, whatever their strength.
		if (target instanceof SukunaEntity || target instanceof SukunaFushiguroEntity || target instanceof SukunaPerfectEntity)
			return false;
		if (target instanceof DomainExpansionEntityEntity)
			return false;
		if (target instanceof Player) {
			Player player = (Player) target;
			if (player.m_7500_() || player.m_5833_())
				return false;
		}

		int sukunaStrength = getStrengthAmplifier(sukuna);
		int targetStrength = getStrengthAmplifier(target);

		// Example: Sukuna with f_19600_ amplifier 14 (counts 15) plus DOMAIN_EXPANSION (+8) scores
		// 23; a plain JogoEntity scores 5; the difference is 18, which passes the 12 threshold.
		int strengthDifference = sukunaStrength - targetStrength;

		// High threshold - target must be MUCH weaker than Sukuna
		if (strengthDifference >= 12) {
			System.out.println("[SUKUNA DOMINANCE] Target is " + strengthDifference + " levels weaker. Eligible for dominance.");
		}

		return strengthDifference >= 12;
	}

	/**
	 * Builds a score from several parts: the f_19600_ amplifier plus one, a fixed bonus for some
	 * entity types (only the first matching type counts), 8 for DOMAIN_EXPANSION, and the
	 * CURSED_TECHNIQUE amplifier plus one. With none of these the score is 0.
	 */
	private static int getStrengthAmplifier(LivingEntity entity) {
		int amplifier = 0;

		if (entity.m_21023_(MobEffects.f_19600_)) {
			MobEffectInstance effect = entity.m_21124_(MobEffects.f_19600_);
			if (effect != null) {
				amplifier = effect.m_19564_() + 1;
			}
		}

		if (entity instanceof GojoSatoruEntity) {
			amplifier += 15;
		} else if (entity instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity) {
			amplifier += 10;
		} else if (entity instanceof JogoEntity || entity instanceof HanamiEntity) {
			amplifier += 5;
		}

		if (entity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			amplifier += 8;
		}

		if (entity.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			MobEffectInstance curseEffect = entity.m_21124_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
			if (curseEffect != null) {
				amplifier += curseEffect.m_19564_() + 1;
			}
		}

		return amplifier;
	}

	/**
	 * Check if entity is stunned and maintain it
	 */
	private static void checkAndMaintainStuns(LivingEntity entity) {
		if (entity.m_9236_().f_46443_)
			return;

		// A missing entry means the entity is not stunned and nothing happens.
		Integer stunTime = STUNNED_ENTITIES.get(entity.m_20148_());
		if (stunTime != null && stunTime > 0) {
			// The count drops once per tick of this entity, so a stun of 80 is enforced for 80
			// ticks and undone on the next tick, when the value reads 0.
			STUNNED_ENTITIES.put(entity.m_20148_(), stunTime - 1);

			if (entity instanceof Mob) {
				Mob mob = (Mob) entity;
				// Horizontal velocity is zeroed each tick while vertical velocity is kept, so
				// stunned entities still fall.
				mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
				mob.m_21573_().m_26573_();
				// Target is cleared every tick so a mob cannot reacquire one while stunned.
				mob.m_6710_(null);

				// The m_21557_ flag is set here and cleared again in restoreEntityAI.
				if (!mob.m_21525_()) {
					mob.m_21557_(true);
				}
			} else if (entity instanceof Player) {
				Player player = (Player) entity;
				if (!player.m_7500_() && !player.m_5833_()) {
					player.m_20334_(0, player.m_20184_().f_82480_, 0);

					// Players only get short 20-tick effects at amplifier 10 when the longer ones
					// applied at stun time are gone, keeping them held until the count runs out.
					if (!player.m_21023_(MobEffects.f_19597_)) {
						player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 10, false, false, false));
					}
					if (!player.m_21023_(MobEffects.f_19599_)) {
						player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 20, 10, false, false, false));
					}
				}
			}
		} else if (stunTime != null && stunTime <= 0) {
			restoreEntityAI(entity);
			STUNNED_ENTITIES.remove(entity.m_20148_());
		}
	}

	/**
	 * Initiate dominance against a specific execution target
	 */
	private static void initiateDominance(Level world, LivingEntity sukuna, LivingEntity target) {
		// Cooldown is stamped first, so a sequence that ends early still counts against the
		// 800-tick cooldown.
		DOMINANCE_COOLDOWNS.put(sukuna.m_20148_(), world.m_46467_());

		int sukunaStrength = getStrengthAmplifier(sukuna);
		int targetStrength = getStrengthAmplifier(target);
		int strengthDifference = sukunaStrength - targetStrength;

		int voiceDuration;
		if (strengthDifference >= 20) {
			voiceDuration = LONG_VOICE_DURATION;
		} else {
			voiceDuration = SHORT_VOICE_DURATION;
		}

		// Sukuna is held 40 ticks past the voice duration and victims 20 ticks past it, e.g. 100
		// and 80 ticks for a 60-tick line.
		freezeSukunaCompletely(sukuna, voiceDuration + 40);

		// Teleport happens before facing and stunning, so the look direction and the 20-block stun
		// area are both computed from the new position.
		teleportToIntimidatingPosition(sukuna, target);

		sukuna.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_().m_82520_(0, target.m_20192_() * 0.3, 0));

		stunNearbyEntities(world, sukuna, target, voiceDuration + 20);

		playVoiceLine(world, sukuna, voiceDuration, strengthDifference);

		sukuna.getPersistentData().m_128379_(DOMINANCE_ACTIVE_KEY, true);
		sukuna.getPersistentData().m_128405_(DOMINANCE_TIMER_KEY, 0);
		sukuna.getPersistentData().m_128405_(DOMINANCE_DURATION_KEY, voiceDuration);
		// The target is kept as a UUID string and looked up again on each tick by
		// findTargetByUUID.
		sukuna.getPersistentData().m_128359_(DOMINANCE_TARGET_KEY, target.m_20149_());

		announceDominance(world, sukuna, target, strengthDifference);
	}

	private static void teleportToIntimidatingPosition(LivingEntity sukuna, LivingEntity target) {
		Vec3 targetPos = target.m_20182_();
		Vec3 targetLook = target.m_20154_();

		float rand = RANDOM.nextFloat();
		Vec3 teleportPos;

		// Positions are picked by roll: 60% 2.5 blocks behind the target along its horizontal look
		// vector, 20% 3 blocks above it, 20% 1.5 blocks in front. A random 0 to 0.5 of height is
		// then added.
		if (rand < 0.6f) {
			teleportPos = targetPos.m_82546_(targetLook.m_82542_(2.5, 0, 2.5));
		} else if (rand < 0.8f) {
			teleportPos = targetPos.m_82520_(0, 3, 0);
		} else {
			teleportPos = targetPos.m_82549_(targetLook.m_82542_(1.5, 0, 1.5));
		}

		teleportPos = teleportPos.m_82520_(0, RANDOM.nextDouble() * 0.5, 0);

		if (sukuna.m_9236_() instanceof ServerLevel) {
			ServerLevel serverLevel = (ServerLevel) sukuna.m_9236_();

			// Red particles are spawned at the old position before the move, and more at the new
			// one after it.
			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), sukuna.m_20185_(),
					sukuna.m_20186_() + 1.0, sukuna.m_20189_(), 25, 0.5, 1.0, 0.5, 0.02);

			sukuna.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), teleportPos.f_82479_,
					teleportPos.f_82480_ + 1.0, teleportPos.f_82481_, 35, 0.7, 1.5, 0.7, 0.05);

			for (int i = 0; i < 20; i++) {
				// Twenty slash particles are spaced 18 degrees apart on a 3-block circle around
				// the landing point.
				double angle = 2 * Math.PI * i / 20;
				double x = teleportPos.f_82479_ + Math.cos(angle) * 3.0;
				double z = teleportPos.f_82481_ + Math.sin(angle) * 3.0;

				serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_SLASH.get(), x, teleportPos.f_82480_ + 0.5, z, 1,
						0, 0.1, 0, 0.01);
			}
		}
	}

	private static void stunNearbyEntities(Level world, LivingEntity sukuna, LivingEntity primaryTarget, int duration) {
		AABB fearArea = sukuna.m_20191_().m_82400_(20.0);

		// Every living entity within 20 blocks of Sukuna's box except Sukuna itself is a
		// candidate, including the execution target.
		List<LivingEntity> nearbyEntities = world.m_6443_(LivingEntity.class, fearArea,
				other -> other != sukuna && other.m_6084_());

		for (LivingEntity entity : nearbyEntities) {
			if (entity instanceof SukunaEntity || entity instanceof SukunaFushiguroEntity || entity instanceof SukunaPerfectEntity)
				continue;
			if (entity instanceof Player) {
				Player player = (Player) entity;
				if (player.m_7500_() || player.m_5833_())
					continue;
			}

			int stunDuration = duration;
			double distance = entity.m_20270_(sukuna);
			// Entities farther than 15 blocks get half the stun, e.g. 80 becomes 40 ticks.
			if (distance > 15.0) {
				stunDuration = (int) (duration * 0.5f);
			}

			// A new stun overwrites any existing entry rather than extending it.
			STUNNED_ENTITIES.put(entity.m_20148_(), stunDuration);

			entity.m_20334_(0, entity.m_20184_().f_82480_, 0);
			entity.m_7618_(EntityAnchorArgument.Anchor.EYES, sukuna.m_20182_().m_82520_(0, sukuna.m_20192_() * 0.5, 0));

			// Effects last the same number of ticks as the map entry; checkAndMaintainStuns
			// reapplies shorter ones if they wear off early.
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stunDuration, 9, false, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19599_, stunDuration, 9, false, false, false));

			if (world instanceof ServerLevel) {
				ServerLevel sl = (ServerLevel) world;

				// The primary target gets 15 particles, and other stunned entities get 8.
				int particleCount = (entity == primaryTarget) ? 15 : 8;

				sl.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), entity.m_20185_(),
						entity.m_20186_() + 1.0, entity.m_20189_(), particleCount, 0.3, 0.5, 0.3, 0.01);
			}
		}
	}

	private static void playVoiceLine(Level world, LivingEntity sukuna, int duration, int strengthDifference) {
		if (!(world instanceof ServerLevel))
			return;
		ServerLevel serverLevel = (ServerLevel) world;

		SoundEvent voiceSound;
		// The same gap of 20 that picked the long duration picks a long taunt sound here and the
		// louder volume of 2.5.
		if (strengthDifference >= 20) {
			SoundEvent[] veryWeakTaunts = { ModSounds.SUKUNA_TAUNT_LONG_1.get(), ModSounds.SUKUNA_TAUNT_LONG_2.get(),
					ModSounds.SUKUNA_TAUNT_LONG_3.get() };
			voiceSound = veryWeakTaunts[RANDOM.nextInt(veryWeakTaunts.length)];
		} else {
			SoundEvent[] weakTaunts = { ModSounds.SUKUNA_TAUNT_SHORT_1.get(), ModSounds.SUKUNA_TAUNT_SHORT_2.get(),
					ModSounds.SUKUNA_TAUNT_SHORT_3.get() };
			voiceSound = weakTaunts[RANDOM.nextInt(weakTaunts.length)];
		}

		float volume = 2.0f;
		if (strengthDifference >= 20) {
			volume = 2.5f;
		}

		serverLevel.m_6263_(null, sukuna.m_20185_(), sukuna.m_20186_(), sukuna.m_20189_(), voiceSound, SoundSource.HOSTILE, volume, 1.0f);
	}

	private static void announceDominance(Level world, LivingEntity sukuna, LivingEntity target, int strengthDifference) {
		target.m_7755_().getString();

		String taunt;
		String[] veryWeakTaunts = { "§4§lYOU ARE PATHETICALLY WEAK.", "§4§lIS THIS ALL YOU HAVE? YOU DISAPPOINT ME.",
				"§4§lYOU'RE NOT EVEN WORTH KILLING.", "§4§lSUCH WEAKNESS IS AN INSULT.", "§4§lYOU SHOULDN'T HAVE CHALLENGED ME." };

		String[] weakTaunts = { "§4§lYOU ARE WEAK.", "§4§lKNOW YOUR PLACE.", "§4§lPATHETIC.", "§4§lDON'T WASTE MY TIME." };

		// Chat taunts use the same 20-gap split as the sounds and the duration.
		if (strengthDifference >= 20) {
			taunt = veryWeakTaunts[RANDOM.nextInt(veryWeakTaunts.length)];
		} else {
			taunt = weakTaunts[RANDOM.nextInt(weakTaunts.length)];
		}

		AABB area = sukuna.m_20191_().m_82400_(40.0);
		// Every player within 40 blocks sees the taunt; the target, if a player, gets a powerless
		// line, and other players closer than 20 get a paralysis line.
		world.m_45976_(Player.class, area).forEach(player -> {
			player.m_213846_(Component.m_237113_("§4§l[SUKUNA] " + taunt));

			if (player == target) {
				player.m_213846_(Component.m_237113_("§8§o(You feel utterly powerless against his overwhelming strength...)"));
			} else if (player.m_20270_(sukuna) < 20.0) {
				player.m_213846_(Component.m_237113_("§8§o(The overwhelming cursed energy paralyzes you...)"));
			}
		});
	}

	private static void handleDominanceExecution(Level world, LivingEntity sukuna) {
		int timer = sukuna.getPersistentData().m_128451_(DOMINANCE_TIMER_KEY);
		int duration = sukuna.getPersistentData().m_128451_(DOMINANCE_DURATION_KEY);
		String targetUUID = sukuna.getPersistentData().m_128461_(DOMINANCE_TARGET_KEY);

		// The timer counts ticks since initiation and is written back each tick, so it survives
		// between calls through the persistent data.
		timer++;
		sukuna.getPersistentData().m_128405_(DOMINANCE_TIMER_KEY, timer);

		// Sukuna is pinned in place every tick of the sequence, independently of the slowness
		// applied when it was frozen.
		sukuna.m_20334_(0, 0, 0);
		if (sukuna instanceof Mob) {
			((Mob) sukuna).m_21573_().m_26573_();
		}

		LivingEntity target = findTargetByUUID(world, targetUUID);

		if (target != null && target.m_6084_()) {
			sukuna.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_().m_82520_(0, target.m_20192_() * 0.3, 0));

			// Particles grow with the timer: at timer 45, 3 + 4 = 7 particles at speed 0.009,
			// every third tick.
			if (timer % 3 == 0 && world instanceof ServerLevel) {
				ServerLevel serverLevel = (ServerLevel) world;

				int particleMultiplier = timer / 10;
				serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), target.m_20185_(),
						target.m_20186_() + 1.0, target.m_20189_(), 3 + particleMultiplier, 0.2, 0.3, 0.2, 0.005 + (particleMultiplier * 0.001));
			}
		}

		// The sequence ends when timer reaches the stored duration, even if the target died or
		// cannot be found; the kill is then simply skipped.
		if (timer >= duration) {
			if (target != null && target.m_6084_()) {
				executeTarget(world, sukuna, target);
			}

			restoreSukunaAI(sukuna);
			restoreAllStunnedEntities(world);
		}
	}

	/**
	 * Execute on the specific target
	 */
	private static void executeTarget(Level world, LivingEntity sukuna, LivingEntity target) {
		if (!(world instanceof ServerLevel))
			return;
		ServerLevel serverLevel = (ServerLevel) world;

		// Strength is recomputed here rather than reused from initiation, so effects that changed
		// during the wait shift the final line and the boost.
		int sukunaStrength = getStrengthAmplifier(sukuna);
		int targetStrength = getStrengthAmplifier(target);
		int strengthDifference = sukunaStrength - targetStrength;

		AABB area = sukuna.m_20191_().m_82400_(40.0);
		String finalWord;

		if (strengthDifference >= 20) {
			finalWord = "§4§lYOU NEVER STOOD A CHANCE.";
		} else {
			finalWord = "§4§lDISMANTLE.";
		}

		serverLevel.m_45976_(Player.class, area).forEach(player -> {
			player.m_213846_(Component.m_237113_("§4§l[SUKUNA] " + finalWord));
		});

		for (int i = 0; i < 3; i++) {
			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_SLASH.get(), target.m_20185_(),
					target.m_20186_() + 1.0, target.m_20189_(), 30, 1.2, 1.2, 1.2, 0.08);

			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_CURSE_POWER_RED.get(), target.m_20185_(),
					target.m_20186_() + 1.0, target.m_20189_(), 50, 1.5, 1.5, 1.5, 0.1);

			serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BLOOD_RED.get(), target.m_20185_(),
					target.m_20186_() + 1.0, target.m_20189_(), 25, 1.0, 1.0, 1.0, 0.1);
		}

		// These three persistent-data values are set only around the CleaveProcedure call and
		// zeroed right after it returns.
		sukuna.getPersistentData().m_128347_("skill", 5);
		sukuna.getPersistentData().m_128347_("cnt1", 15);
		sukuna.getPersistentData().m_128347_("Damage", 9999);

		// The boost grows with the gap and is capped: a gap of 18 gives 86, a gap of 30 would give
		// 110 but is capped at 100.
		int damageBoostAmplifier = Math.min(100, 50 + (strengthDifference * 2));
		sukuna.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, damageBoostAmplifier, false, false));

		CleaveProcedure.execute(world, sukuna);

		// The kill is handed to execute as a task, and it checks again that the target is alive
		// when it runs.
		serverLevel.m_7654_().execute(() -> {
			if (target.m_6084_()) {
				target.m_6469_(target.m_269291_().m_269333_(sukuna), Float.MAX_VALUE);
				target.m_21153_(0);
				target.m_6074_();
			}
		});

		sukuna.getPersistentData().m_128347_("skill", 0);
		sukuna.getPersistentData().m_128347_("cnt1", 0);
		sukuna.getPersistentData().m_128347_("Damage", 0);

		// Restoring here and again in handleDominanceExecution is harmless: the first call
		// consumes the stored original target, so the second finds none.
		restoreSukunaAI(sukuna);
	}

	/**
	 * Restore all stunned entities to normal AI
	 */
	private static void restoreAllStunnedEntities(Level world) {
		if (!(world instanceof ServerLevel))
			return;
		ServerLevel serverLevel = (ServerLevel) world;

		// Only entities in this level inside the box, with height from -64 to 320, are visited;
		// entries for entities elsewhere stay in the map until their own ticks count them out.
		List<LivingEntity> allEntities = serverLevel.m_45976_(LivingEntity.class,
				new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000));

		for (LivingEntity entity : allEntities) {
			if (STUNNED_ENTITIES.containsKey(entity.m_20148_())) {
				restoreEntityAI(entity);
				STUNNED_ENTITIES.remove(entity.m_20148_());
			}
		}
	}

	/**
	 * Restore entity's AI and remove stun effects
	 */
	private static void restoreEntityAI(LivingEntity entity) {
		if (entity instanceof Mob) {
			Mob mob = (Mob) entity;
			mob.m_21557_(false);
			mob.m_21195_(MobEffects.f_19597_);
			mob.m_21195_(MobEffects.f_19599_);
			mob.m_21573_().m_26573_();
		} else if (entity instanceof Player) {
			// For players, also remove stun effects
			Player player = (Player) entity;
			player.m_21195_(MobEffects.f_19597_);
			player.m_21195_(MobEffects.f_19599_);
		}
	}

	/**
	 * Completely restore Sukuna's normal AI
	 */
	private static void restoreSukunaAI(LivingEntity sukuna) {
		clearDominanceState(sukuna);

		// Removes the freeze markers written by freezeSukunaCompletely along with the sequence
		// keys.
		sukuna.getPersistentData().m_128473_("sukuna_dominance_mode");
		sukuna.getPersistentData().m_128473_("sukuna_dominance_freeze");

		sukuna.m_21195_(MobEffects.f_19597_);
		sukuna.m_21195_(MobEffects.f_19599_);

		if (sukuna instanceof Mob) {
			Mob mob = (Mob) sukuna;
			mob.m_21557_(false);
			mob.m_21573_().m_26573_();

			// A target stored at freeze time is restored only if it can still be found alive in
			// Sukuna's level.
			String storedTargetUUID = sukuna.getPersistentData().m_128461_("sukuna_original_target");
			if (!storedTargetUUID.isEmpty()) {
				LivingEntity storedTarget = findTargetByUUID(sukuna.m_9236_(), storedTargetUUID);
				if (storedTarget != null && storedTarget.m_6084_()) {
					mob.m_6710_(storedTarget);
				}
			}
			sukuna.getPersistentData().m_128473_("sukuna_original_target");
		}

		sukuna.getPersistentData().m_128347_("cnt_x", 0);
		sukuna.getPersistentData().m_128347_("skill", 0);
	}

	private static void clearDominanceState(LivingEntity sukuna) {
		sukuna.getPersistentData().m_128473_(DOMINANCE_ACTIVE_KEY);
		sukuna.getPersistentData().m_128473_(DOMINANCE_TIMER_KEY);
		sukuna.getPersistentData().m_128473_(DOMINANCE_DURATION_KEY);
		sukuna.getPersistentData().m_128473_(DOMINANCE_TARGET_KEY);
		sukuna.getPersistentData().m_128473_("sukuna_barrage_hits");
		sukuna.getPersistentData().m_128473_("sukuna_barrage_timer");
	}

	private static LivingEntity findTargetByUUID(Level world, String uuidString) {
		try {
			// A malformed or empty UUID string throws IllegalArgumentException, which is caught so
			// the method returns null.
			UUID uuid = UUID.fromString(uuidString);
			// Linear scan over every living entity in the level's large box; the first UUID match
			// is returned.
			List<LivingEntity> entities = world.m_45976_(LivingEntity.class,
					new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000));
			for (LivingEntity entity : entities) {
				if (entity.m_20148_().equals(uuid)) {
					return entity;
				}
			}
		} catch (IllegalArgumentException e) {
			// Invalid UUID
		}
		return null;
	}

	public static void cleanupCooldowns(Level world) {
		long currentTime = world.m_46467_();
		// Cooldown entries are pruned only after twice the cooldown, 1600 ticks, which is long
		// past the point where isOnCooldown would return false.
		DOMINANCE_COOLDOWNS.entrySet().removeIf(entry -> currentTime - entry.getValue() > COOLDOWN_TICKS * 2);

		// Clean up any entities with expired stuns
		STUNNED_ENTITIES.entrySet().removeIf(entry -> entry.getValue() <= 0);
	}

	private static void freezeSukunaCompletely(LivingEntity sukuna, int duration) {
		// These markers are only cleared by restoreSukunaAI.
		sukuna.getPersistentData().m_128379_("sukuna_dominance_mode", true);
		sukuna.getPersistentData().m_128405_("sukuna_dominance_freeze", duration);

		sukuna.m_20334_(0, 0, 0);

		sukuna.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 10, false, false, false));

		if (sukuna instanceof Mob) {
			Mob mob = (Mob) sukuna;
			mob.m_21573_().m_26573_();

			// The mob's current target is saved before being cleared so restoreSukunaAI can give
			// it back afterwards.
			LivingEntity originalTarget = mob.m_5448_();
			if (originalTarget != null) {
				sukuna.getPersistentData().m_128359_("sukuna_original_target", originalTarget.m_20149_());
			}

			mob.m_6710_(null);
		}
	}

	private static boolean isOnCooldown(LivingEntity sukuna) {
		UUID uuid = sukuna.m_20148_();
		Long lastUse = DOMINANCE_COOLDOWNS.get(uuid);
		if (lastUse == null)
			return false;

		long currentTime = sukuna.m_9236_().m_46467_();
		// Example: started at game time 1000, still on cooldown at 1799, free again at 1800.
		return (currentTime - lastUse) < COOLDOWN_TICKS;
	}
}
