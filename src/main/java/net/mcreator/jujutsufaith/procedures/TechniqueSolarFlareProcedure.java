/*
 * Runs a staged area technique driven by one counter, cnt1, which is kept in the caster's
 * persistent data and goes up by one on each call to execute, so the run only plays out over
 * repeated calls. Calls 1–20 pick a target and fix a pillar position. Calls 21–80 grow a particle
 * pillar there, and call 81 strikes the target and moves the caster above the pillar top. Calls
 * 91–350 slow the caster's fall beside a fading pillar, call 351 fires a closing burst, and later
 * calls remove the stored keys and set skill to 0. Each stage reads only persistent-data keys
 * written by an earlier stage, so the stages must run in counter order.
 */
package net.mcreator.jujutsufaith.procedures;

import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsufaith.init.ModParticles;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds no state of its own: every value lives in the caster's persistent data, so runs by
 * different casters are kept apart in their own entity data.
 */
public class TechniqueSolarFlareProcedure {
   public TechniqueSolarFlareProcedure() {
   }

   /**
    * Returns at once for a null entity. Otherwise it advances cnt1 and runs exactly one stage
    * branch, chosen by the new value; the world is used for entity searches, particles and sounds.
    */
   public static void execute(LevelAccessor world, Entity entity) {
      if (entity == null) {
         return;
      } else {
         // The increment happens before any branch test, so a counter starting at 0 is seen as 1.0
         // on the first call, and the inclusive bounds below (20, 80, 90, 350, 370) apply to the
         // value after this increment.
         entity.getPersistentData().m_128347_("cnt1", entity.getPersistentData().m_128459_("cnt1") + 1.0);
         // Stage one, cnt1 1 through 20: the target and pillar position are recomputed on every
         // call, so the pillar follows a moving target until cnt1 passes 20 and the last written
         // position is frozen.
         if (entity.getPersistentData().m_128459_("cnt1") <= 20.0) {
            // Stays null for a non-living caster, which skips the search below and falls through
            // to the fixed point ahead of the caster.
            LivingEntity target = null;
            if (entity instanceof LivingEntity caster) {
               // Target priority is a Mob caster's own current living target first, then the
               // living entity from m_21214_, and only then the view-cone search.
               if (entity instanceof Mob mob && mob.m_5448_() instanceof LivingEntity) {
                  target = mob.m_5448_();
               }

               if (target == null && caster.m_21214_() instanceof LivingEntity) {
                  target = caster.m_21214_();
               }

               // Sem alvo definido: procurar a entidade mais próxima no campo de visão
               if (target == null) {
                  // The search origin is the eye position and the direction is the look vector,
                  // both sampled with argument 1.0F.
                  Vec3 eyePos = caster.m_20299_(1.0F);
                  Vec3 lookVec = caster.m_20252_(1.0F);
                  double maxDistance = 50.0;

                  // A cube of side 100 centred on the eyes. The squared-distance limit below trims
                  // it to a 50-block sphere, so an entity in a box corner about 70 blocks away is
                  // still rejected.
                  AABB searchBox = new AABB(
                     eyePos.f_82479_ - maxDistance, eyePos.f_82480_ - maxDistance, eyePos.f_82481_ - maxDistance,
                     eyePos.f_82479_ + maxDistance, eyePos.f_82480_ + maxDistance, eyePos.f_82481_ + maxDistance
                  );

                  // The best squared distance so far, seeded at 2500 so that only candidates
                  // closer than 50 blocks can win. Each winner lowers it, which leaves the nearest
                  // qualifying entity at the end.
                  double closestDistance = maxDistance * maxDistance;

                  // Candidates come from a query restricted to LivingEntity.class within the cube.
                  for (Entity potentialTarget : world.m_45976_(LivingEntity.class, searchBox)) {
                     // Skips the caster itself and any entity for which m_6084_ is false.
                     if (potentialTarget != caster && potentialTarget.m_6084_()) {
                        // Aims at the centre of the candidate's bounding box rather than its feet.
                        Vec3 targetPos = potentialTarget.m_20191_().m_82399_();
                        Vec3 toTarget = targetPos.m_82546_(eyePos);
                        double distanceSqr = toTarget.m_82556_();
                        // Dot product of the normalised direction to the candidate with the look
                        // vector. With a unit look vector, a value above 0.5 keeps only entities
                        // within 60 degrees of the look line. Example: a candidate 30 degrees
                        // off-axis gives about 0.87 and passes; one 70 degrees off gives about
                        // 0.34 and fails.
                        double dot = toTarget.m_82541_().m_82526_(lookVec);

                        // Both the cone test and the distance test must pass. Because the
                        // comparison is strict, a tie keeps the candidate found earlier.
                        if (dot > 0.5 && distanceSqr < closestDistance && distanceSqr < maxDistance * maxDistance) {
                           closestDistance = distanceSqr;
                           // The cast holds because the query only asked for LivingEntity
                           // instances.
                           target = (LivingEntity) potentialTarget;
                        }
                     }
                  }
               }
            }

            // Configurar posição do pilar
            if (target != null) {
               // The pillar base is the target's feet position. These keys are overwritten on each
               // call of stage one and read from cnt1 21 onward.
               entity.getPersistentData().m_128347_("pillar_x", target.m_20185_());
               entity.getPersistentData().m_128347_("pillar_y", target.m_20186_());
               entity.getPersistentData().m_128347_("pillar_z", target.m_20189_());
               // Stored as a double; the no-target branch writes 0.0 instead.
               entity.getPersistentData().m_128347_("target_height", (double)target.m_20206_());
               // The id string is how later stages find the same entity again. The no-target
               // branch below does not clear it, so an id written on an earlier call of this stage
               // survives if the target is lost later.
               entity.getPersistentData().m_128359_("target_id", target.m_20149_());

               // Effects and the motion reset run only when m_5776_ is false for the target's
               // level, the same gate used before sounds and effects throughout. They are
               // reapplied on each of the 20 calls, and each lasts 400 ticks.
               if (!target.m_9236_().m_5776_()) {
                  // Two effects at amplifier 255 and two at amplifier 0, all with both boolean
                  // flags false.
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 255, false, false));
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 255, false, false));
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 400, 0, false, false));
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 400, 0, false, false));
                  // Zeroes the target's motion on every call, so it does not drift away from the
                  // position being recorded for the pillar.
                  target.m_20334_(0.0, 0.0, 0.0);
               }

               // Partículas ao redor do alvo
               if (world instanceof ServerLevel serverLevel) {
                  // 20 repeats of a burst of 5 at the same point, halfway up the target's height,
                  // which gives 100 particles per call.
                  for (int flameParticle = 0; flameParticle < 20; flameParticle++) {
                     serverLevel.m_8767_(ParticleTypes.f_175830_,
                             target.m_20185_(), target.m_20186_() + (double)target.m_20206_() * 0.5, target.m_20189_(),
                             5, 0.5, 0.5, 0.5, 0.1);
                  }
               }
            } else {
               // No target: the pillar goes 15 blocks along the look vector in x and z only, at
               // the caster's own y. Example: looking level along +x puts it at x + 15; looking 60
               // degrees downward leaves a horizontal share of 0.5, so it lands 7.5 blocks ahead.
               Vec3 lookVec = entity.m_20252_(1.0F);
               double distance = 15.0;
               entity.getPersistentData().m_128347_("pillar_x", entity.m_20185_() + lookVec.f_82479_ * distance);
               entity.getPersistentData().m_128347_("pillar_y", entity.m_20186_());
               entity.getPersistentData().m_128347_("pillar_z", entity.m_20189_() + lookVec.f_82481_ * distance);
               // Writing 0.0 here means a lost target leaves no stale height behind.
               entity.getPersistentData().m_128347_("target_height", 0.0);
            }

            // The activation sound plays only on the first call, when cnt1 is exactly 1.0, at the
            // caster's block position and off the client side.
            if (entity.getPersistentData().m_128459_("cnt1") == 1.0 && world instanceof Level levelWorld && !levelWorld.m_5776_()) {
               levelWorld.m_5594_(
                  null, BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                  ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.beacon.activate")),
                  SoundSource.NEUTRAL, 2.0F, 0.6F
               );
            }
         } else if (entity.getPersistentData().m_128459_("cnt1") <= 80.0) {
            // FORMAÇÃO AVANÇADA DO PILAR COM FEIXES CINTILANTES E VEIOS OPACOS
            double pillarX = entity.getPersistentData().m_128459_("pillar_x");
            // Stage two, cnt1 21 through 80, reads the frozen pillar base. Nothing is written to
            // persistent data here: the stage only draws particles, looks up the target and plays
            // sounds.
            double baseY = entity.getPersistentData().m_128459_("pillar_y");
            double pillarZ = entity.getPersistentData().m_128459_("pillar_z");

            // Final pillar size: 30 blocks tall, with the radius narrowing from 8 at the start of
            // growth to 3 at completion.
            double totalHeight = 30.0;
            double baseRadius = 8.0;
            double topRadius = 3.0;
            // Growth fraction, from about 0.017 at cnt1 21 to 1.0 at cnt1 80. Example at cnt1 50:
            // (50 − 20) / 60 = 0.5, which gives currentHeight 15 and currentRadius 8 − 5 × 0.5 =
            // 5.5.
            double formationProgress = (entity.getPersistentData().m_128459_("cnt1") - 20.0) / 60.0;
            double currentHeight = totalHeight * formationProgress;
            // The radius shrinks as the pillar grows. Every draw below scatters points inside this
            // radius and below this height.
            double currentRadius = baseRadius - (baseRadius - topRadius) * formationProgress;

            // All the rest of this stage needs a ServerLevel, including the target lookup and the
            // sound. On any other world, only the counter advances.
            if (world instanceof ServerLevel serverLevel) {
               // Base do pilar - raízes concentradas
               if (entity.getPersistentData().m_128459_("cnt1") % 3.0 == 0.0) {
                  // Ground roots are drawn on every third cnt1 (21, 24, … 78): 60 random points
                  // within 1.2 × baseRadius, up to 9.6 blocks. Each point gets one particle, plus
                  // a second kind pulled in to 0.8 of the same offset and slightly lower.
                  int groundParticles = 60;

                  for (int groundParticle = 0; groundParticle < groundParticles; groundParticle++) {
                     double angle = Math.random() * 2.0 * Math.PI;
                     double radius = Math.random() * baseRadius * 1.2;

                     // Raízes de luz
                     serverLevel.m_8767_(ParticleTypes.f_175830_,
                             pillarX + Math.cos(angle) * radius, baseY + 0.1, pillarZ + Math.sin(angle) * radius,
                             2, 0.15, 0.4, 0.15, 0.04);

                     // Raízes opacas
                     serverLevel.m_8767_(ParticleTypes.f_123797_,
                             pillarX + Math.cos(angle) * radius * 0.8, baseY + 0.05, pillarZ + Math.sin(angle) * radius * 0.8,
                             1, 0.08, 0.08, 0.08, 0.03);
                  }
               }

               // FEIXES DE LUZ CINTILANTES - Efeito principal
               int totalBeams = (int)(150.0 * formationProgress);

               // The beam count scales with growth as int(150 × progress): 2 beams at cnt1 21 and
               // 75 at cnt1 50. Each beam joins two random points inside the current cylinder.
               for (int beam = 0; beam < totalBeams; beam++) {
                  // Pontos de início e fim aleatórios
                  double startAngle = Math.random() * 2.0 * Math.PI;
                  double startRadius = Math.random() * currentRadius;
                  double startHeight = Math.random() * currentHeight;

                  double endAngle = Math.random() * 2.0 * Math.PI;
                  double endRadius = Math.random() * currentRadius;
                  double endHeight = Math.random() * currentHeight;

                  // Criar feixe cintilante entre os pontos
                  double dx = Math.cos(endAngle) * endRadius - Math.cos(startAngle) * startRadius;
                  double dy = endHeight - startHeight;
                  double dz = Math.sin(endAngle) * endRadius - Math.sin(startAngle) * startRadius;
                  // Straight-line length between the two endpoints in blocks. Beams of 2 or less
                  // are dropped.
                  double beamLength = Math.sqrt(dx * dx + dy * dy + dz * dz);

                  if (beamLength > 2.0) {
                     // About 2.5 points per block. Since the length exceeds 2 there are at least 5
                     // segments, which keeps the division below away from zero. Example: length 4
                     // gives 10 segments and 11 points.
                     int beamSegments = (int)(beamLength * 2.5);

                     for (int seg = 0; seg <= beamSegments; seg++) {
                        double segProgress = (double)seg / beamSegments;

                        // Posição ao longo do feixe
                        double beamAngle = startAngle + (endAngle - startAngle) * segProgress;
                        // Angle, radius and height are interpolated separately in polar form, so
                        // the drawn path curves around the axis instead of following the straight
                        // chord measured above.
                        double beamRadius = startRadius + (endRadius - startRadius) * segProgress;
                        double beamHeight = startHeight + (endHeight - startHeight) * segProgress;

                        if (beamHeight >= 0 && beamHeight <= currentHeight) {
                           // Feixe principal cintilante
                           serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                                   pillarX + Math.cos(beamAngle) * beamRadius, baseY + beamHeight,
                                   pillarZ + Math.sin(beamAngle) * beamRadius,
                                   3, 0.05, 0.05, 0.05, 0.08);

                           // Cintilação opaca flutuante
                           if (Math.random() < 0.4) {
                              // 40% of points get a second particle, shifted by the same jitter of
                              // up to ±0.2 blocks in both x and z.
                              double jitter = (Math.random() - 0.5) * 0.4;
                              serverLevel.m_8767_(ParticleTypes.f_123810_,
                                      pillarX + Math.cos(beamAngle) * beamRadius + jitter,
                                      baseY + beamHeight,
                                      pillarZ + Math.sin(beamAngle) * beamRadius + jitter,
                                      1, 0.03, 0.03, 0.03, 0.02);
                           }

                           // Pontos cintilantes ocasionais ao longo do feixe
                           if (seg % 4 == 0 && Math.random() < 0.3) {
                              // An extra particle on every fourth point, drawn 30% of the time.
                              serverLevel.m_8767_(ParticleTypes.f_175830_,
                                      pillarX + Math.cos(beamAngle) * beamRadius, baseY + beamHeight,
                                      pillarZ + Math.sin(beamAngle) * beamRadius,
                                      1, 0.02, 0.02, 0.02, 0.0);
                           }
                        }
                     }
                  }
               }

               // FEIXES CRUZADOS PELO CENTRO DO PILAR
               int crossingBeams = (int)(60.0 * formationProgress);

               // int(60 × progress) crossing pairs per call, each pair drawn at a single random
               // height.
               for (int cross = 0; cross < crossingBeams; cross++) {
                  // Feixes que cruzam o centro do pilar
                  double layerHeight = Math.random() * currentHeight;
                  double angle1 = Math.random() * 2.0 * Math.PI;
                  // The first arc sweeps half a turn around the axis, from angle1 to angle1 + π.
                  double angle2 = angle1 + Math.PI; // Oposto
                  // The second arc starts 60 to 120 degrees after the first (π/2 plus up to ±π/6),
                  // so the two half-turns overlap over part of the circle.
                  double crossAngle1 = angle1 + Math.PI / 2 + (Math.random() - 0.5) * Math.PI / 3;
                  double crossAngle2 = crossAngle1 + Math.PI; // Oposto

                  // Both arcs use the same radii, r1 and r2, each between half and all of
                  // currentRadius. Each arc runs from r1 to r2.
                  double r1 = currentRadius * (0.5 + Math.random() * 0.5);
                  double r2 = currentRadius * (0.5 + Math.random() * 0.5);

                  // Feixe diametral 1
                  int segments = 10;

                  // 11 points per arc (seg 0 to 10). The radius moves linearly from r1 to r2 while
                  // the angle sweeps π.
                  for (int seg = 0; seg <= segments; seg++) {
                     double t = (double)seg / segments;
                     double angle = angle1 + (angle2 - angle1) * t;
                     double radius = r1 + (r2 - r1) * t;

                     serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                             pillarX + Math.cos(angle) * radius, baseY + layerHeight,
                             pillarZ + Math.sin(angle) * radius,
                             2, 0.04, 0.04, 0.04, 0.06);
                  }

                  // Feixe diametral 2 (aproximadamente perpendicular)
                  for (int seg = 0; seg <= segments; seg++) {
                     double t = (double)seg / segments;
                     double angle = crossAngle1 + (crossAngle2 - crossAngle1) * t;
                     double radius = r1 + (r2 - r1) * t;

                     serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                             pillarX + Math.cos(angle) * radius, baseY + layerHeight,
                             pillarZ + Math.sin(angle) * radius,
                             2, 0.04, 0.04, 0.04, 0.06);
                  }
               }

               // REDE DE POSTES DE LUZ OPACA - Estrutura de suporte
               int struts = (int)(40.0 * formationProgress);

               // int(40 × progress) struts per call, each joining two random points with 7 points.
               // They use the same polar interpolation as the beams.
               for (int strut = 0; strut < struts; strut++) {
                  // Postes verticais e diagonais
                  double pt1Angle = Math.random() * 2.0 * Math.PI;
                  double pt1Radius = Math.random() * currentRadius;
                  double pt1Height = Math.random() * currentHeight;

                  double pt2Angle = Math.random() * 2.0 * Math.PI;
                  double pt2Radius = Math.random() * currentRadius;
                  double pt2Height = Math.random() * currentHeight;

                  // Conectar os pontos com partículas opacas
                  int strutSegs = 6;

                  for (int seg = 0; seg <= strutSegs; seg++) {
                     double t = (double)seg / strutSegs;

                     double angle = pt1Angle + (pt2Angle - pt1Angle) * t;
                     double radius = pt1Radius + (pt2Radius - pt1Radius) * t;
                     double height = pt1Height + (pt2Height - pt1Height) * t;

                     if (height >= 0 && height <= currentHeight) {
                        serverLevel.m_8767_(ParticleTypes.f_175830_,
                                pillarX + Math.cos(angle) * radius, baseY + height,
                                pillarZ + Math.sin(angle) * radius,
                                1, 0.02, 0.02, 0.02, 0.0);
                     }
                  }
               }

               // PILARES VERTICAIS PRINCIPAIS - Estrutura central
               int supportBeams = 30;

               // 30 vertical supports on every call, whatever the progress; only their length
               // grows.
               for (int support = 0; support < supportBeams; support++) {
                  // Feixe vertical principal
                  double supportAngle = Math.random() * 2.0 * Math.PI;
                  double supportRadius = currentRadius * (0.3 + Math.random() * 0.6);

                  // Pequeno desvio para dar movimento
                  double angleDrift = (Math.random() - 0.5) * 0.8;
                  // By the top of a full 28-step run, drift bends a support by up to ±0.4 radians
                  // and ±15% of currentRadius.
                  double radiusDrift = (Math.random() - 0.5) * currentRadius * 0.3;
                  // Step count and spacing together cap the support height: each step adds
                  // currentHeight / 28, and only int(28 × progress) steps are drawn. Example at
                  // progress 0.5: 14 steps, the highest at 13/28 × 15 ≈ 7 blocks, about half the
                  // current height.
                  int verticalSegments = (int)(28.0 * formationProgress);

                  for (int seg = 0; seg < verticalSegments; seg++) {
                     double segmentHeight = (seg / 28.0) * currentHeight;
                     double heightProgress = seg / 28.0;

                     // Desvio gradual no ângulo e raio
                     double driftedAngle = supportAngle + angleDrift * heightProgress;
                     double driftedRadius = supportRadius + radiusDrift * heightProgress;

                     // Each step is drawn with 70% chance, jittered up to ±0.2 in x and z and
                     // ±0.15 in y.
                     if (Math.random() > 0.3) {
                        double jitterX = (Math.random() - 0.5) * 0.4;
                        double jitterZ = (Math.random() - 0.5) * 0.4;
                        double jitterY = (Math.random() - 0.5) * 0.3;

                        serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                                pillarX + Math.cos(driftedAngle) * driftedRadius + jitterX,
                                baseY + segmentHeight + jitterY,
                                pillarZ + Math.sin(driftedAngle) * driftedRadius + jitterZ,
                                2, 0.05, 0.05, 0.05, 0.07);

                        // Conexão cintilante com um ponto aleatório do pilar
                        if (Math.random() < 0.15) {
                           // 15% of drawn steps add a 6-point link at the same height, from the
                           // support to a random point within 90% of the radius. Here x and z are
                           // blended linearly, so the link is a straight chord.
                           double connectAngle = Math.random() * 2.0 * Math.PI;
                           double connectRadius = Math.random() * currentRadius * 0.9;

                           // Feixes de conexão
                           int connectSteps = 5;

                           for (int step = 0; step <= connectSteps; step++) {
                              double stepProgress = (double)step / connectSteps;
                              double stepX = pillarX + Math.cos(driftedAngle) * driftedRadius * (1 - stepProgress) +
                                      Math.cos(connectAngle) * connectRadius * stepProgress;
                              double stepZ = pillarZ + Math.sin(driftedAngle) * driftedRadius * (1 - stepProgress) +
                                      Math.sin(connectAngle) * connectRadius * stepProgress;

                              serverLevel.m_8767_(ParticleTypes.f_175830_,
                                      stepX, baseY + segmentHeight, stepZ,
                                      1, 0.02, 0.02, 0.02, 0.0);
                           }
                        }
                     }
                  }
               }

               // VEIOS CINTILANTES HORIZONTAIS - Estrias luminosas
               if (entity.getPersistentData().m_128459_("cnt1") % 8.0 == 0.0) {
                  // Rings are drawn only when cnt1 is divisible by 8 (24, 32, … 80). Each of the 8
                  // rings sits at a height fraction of level / 8 × 0.8 plus up to 0.2, so ring 0
                  // lies in the lowest fifth and ring 7 between 0.7 and 0.9 of currentHeight.
                  int ringLevels = 8;

                  for (int level = 0; level < ringLevels; level++) {
                     double ringHeight = baseY + (Math.random() * 0.2 + (double)level / ringLevels * 0.8) * currentHeight;

                     if (ringHeight <= baseY + currentHeight) {
                        // Anel horizontal com partículas opacas
                        int ringParticles = 35;

                        for (int i = 0; i < ringParticles; i++) {
                           // 35 evenly spaced slots, 2π / 35 apart. Each slot is kept with 60%
                           // chance, at 75% to 110% of currentRadius plus ±0.15 jitter.
                           double angle = 2 * Math.PI * i / ringParticles;
                           double ringRadius = currentRadius * (0.75 + Math.random() * 0.35);

                           // Partícula no anel
                           if (Math.random() > 0.4) {
                              double radialJitter = (Math.random() - 0.5) * 0.3;

                              serverLevel.m_8767_(ParticleTypes.f_123810_,
                                      pillarX + Math.cos(angle) * (ringRadius + radialJitter), ringHeight,
                                      pillarZ + Math.sin(angle) * (ringRadius + radialJitter),
                                      1, 0.03, 0.03, 0.03, 0.02);
                           }
                        }
                     }
                  }
               }

               // PARTÍCULAS DE ENERGIA FLUTUANTES - Movimento vertical
               if (entity.getPersistentData().m_128459_("cnt1") % 2.0 == 0.0) {
                  // Rising energy is drawn on even cnt1 only: int(50 × progress) points, each
                  // passing flowSpeed of 0.5 to 0.9 as its y argument and zero for x and z.
                  int energyParticles = (int)(50.0 * formationProgress);

                  for (int i = 0; i < energyParticles; i++) {
                     // Partículas que sobem pelo pilar
                     double energyAngle = Math.random() * 2.0 * Math.PI;
                     double energyRadius = Math.random() * currentRadius;
                     double energyHeight = Math.random() * currentHeight;
                     double flowSpeed = 0.5 + Math.random() * 0.4;

                     serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                             pillarX + Math.cos(energyAngle) * energyRadius, baseY + energyHeight,
                             pillarZ + Math.sin(energyAngle) * energyRadius,
                             2, 0.0, flowSpeed, 0.0, 0.06);
                  }
               }

               // Atualizar efeito no target (se encontrado)
               String targetId = entity.getPersistentData().m_128461_("target_id");
               // An empty id means stage one never found a target. The box covers the fully grown
               // pillar: ±8 around the base, from 5 below to 35 above.
               if (!targetId.isEmpty()) {
                  AABB targetBox = new AABB(pillarX - baseRadius, baseY - 5.0, pillarZ - baseRadius,
                          pillarX + baseRadius, baseY + totalHeight + 5.0, pillarZ + baseRadius);

                  for (Entity entityInWorld : world.m_45976_(Entity.class, targetBox)) {
                     if (entityInWorld.m_20149_().equals(targetId) && entityInWorld instanceof LivingEntity target) {
                        // Partículas no target
                        for (int flamePart = 0; flamePart < 8; flamePart++) {
                           serverLevel.m_8767_(ParticleTypes.f_123808_,
                                   target.m_20185_() + (Math.random() - 0.5) * target.m_20205_(),
                                   target.m_20186_() + Math.random() * target.m_20206_(),
                                   target.m_20189_() + (Math.random() - 0.5) * target.m_20205_(),
                                   3, 0.15, 0.15, 0.15, 0.06);
                        }

                        // Only the first entity whose id matches gets the eight particles, spread
                        // over its width and height.
                        break;
                     }
                  }
               }

               // Som de energia crescente
               if (entity.getPersistentData().m_128459_("cnt1") % 15.0 == 0.0 && world instanceof Level levelWorld && !levelWorld.m_5776_()) {
                  // This sound runs on cnt1 30, 45, 60 and 75. Example at cnt1 30: progress 1/6
                  // gives pitch 0.55 and volume about 1.97. At cnt1 75, progress 0.917 gives pitch
                  // about 0.78 and volume about 2.72.
                  float pitch = 0.5F + (float)formationProgress * 0.3F;
                  float volume = 1.8F + (float)formationProgress;

                  levelWorld.m_5594_(
                     null, BlockPos.m_274561_(pillarX, baseY, pillarZ),
                     ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("block.conduit.ambient")),
                     SoundSource.NEUTRAL, volume, pitch
                  );
               }
            }
         } else if (entity.getPersistentData().m_128459_("cnt1") <= 90.0) {
            // CAST DA TÉCNICA E TELEPORTE
            if (entity.getPersistentData().m_128459_("cnt1") == 81.0) {
               // Stage three, cnt1 81 through 90, acts only on cnt1 81; calls 82 to 90 just
               // advance the counter. The top is fixed 30 above the base, matching the fully grown
               // height.
               double pillarX = entity.getPersistentData().m_128459_("pillar_x");
               double baseY = entity.getPersistentData().m_128459_("pillar_y");
               double pillarZ = entity.getPersistentData().m_128459_("pillar_z");
               double pillarTopY = baseY + 30.0;

               // Encontrar o mesmo target do pilar
               String targetId = entity.getPersistentData().m_128461_("target_id");
               LivingEntity target = null;
               // Finds the target again by id, in a box slightly larger than stage two's: ±10
               // around the base, up to 35 above.
               if (!targetId.isEmpty()) {
                  AABB targetBox = new AABB(pillarX - 10.0, baseY - 5.0, pillarZ - 10.0,
                          pillarX + 10.0, baseY + 35.0, pillarZ + 10.0);

                  for (Entity entityInWorld : world.m_45976_(Entity.class, targetBox)) {
                     if (entityInWorld.m_20149_().equals(targetId) && entityInWorld instanceof LivingEntity) {
                        target = (LivingEntity) entityInWorld;
                        break;
                     }
                  }
               }

               // Preparar target para cast e aplicar stun
               if (target != null) {
                  // Pulls the target back onto the pillar base, gives it a 300-tick effect at
                  // amplifier 255 and zeroes its motion before the attack calls.
                  target.m_6034_(pillarX, baseY, pillarZ);
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 255, false, false));
                  target.m_20334_(0.0, 0.0, 0.0);

                  // Aplicar dano com knockback
                  entity.getPersistentData().m_128347_("Damage", 80.0);
                  entity.getPersistentData().m_128347_("Range", 4.0);
                  entity.getPersistentData().m_128347_("knockback", 1.5);

                  // RangeAttackProcedure runs at the target's position only when
                  // LogicAttackProcedure.execute returns true for this caster and target. With no
                  // target, neither runs, but the move to the top still happens.
                  if (LogicAttackProcedure.execute(world, entity, target)) {
                     RangeAttackProcedure.execute(world, target.m_20185_(), target.m_20186_(), target.m_20189_(), entity);
                  }
               }

               // Teleportar jogador para o topo
               entity.getPersistentData().m_128347_("teleport_x", pillarX);
               // These keys are stored even when no target was found or the teleport below is
               // skipped. Stages four and five read the pillar centre from teleport_x and
               // teleport_z, the top from teleport_y and the base from pillar_base_y, not from the
               // pillar_ keys.
               entity.getPersistentData().m_128347_("teleport_y", pillarTopY);
               entity.getPersistentData().m_128347_("teleport_z", pillarZ);
               entity.getPersistentData().m_128347_("pillar_base_y", baseY);

               Entity teleportEntity = entity;
               // Runs only when m_5776_ is false for the caster's level and m_20194_ is non-null;
               // that same object supplies the command dispatcher used next.
               if (!teleportEntity.m_9236_().m_5776_() && teleportEntity.m_20194_() != null) {
                  // Runs a teleport command as the caster at permission level 4. The source is
                  // built from the caster's position, rotation, level and names, with the caster
                  // itself as the entity, and the destination is one block above the top.
                  teleportEntity.m_20194_().m_129892_().m_230957_(
                          new CommandSourceStack(
                                  CommandSource.f_80164_, teleportEntity.m_20182_(), teleportEntity.m_20155_(),
                                  teleportEntity.m_9236_() instanceof ServerLevel ? (ServerLevel)teleportEntity.m_9236_() : null,
                                  4, teleportEntity.m_7755_().getString(), teleportEntity.m_5446_(), teleportEntity.m_9236_().m_7654_(), teleportEntity
                          ),
                          "teleport " + pillarX + " " + (pillarTopY + 1.0) + " " + pillarZ
                  );

                  // Reposicionar e zerar velocidade
                  teleportEntity.m_6034_(pillarX, pillarTopY + 1.0, pillarZ);
                  // The line above also set the position directly to the command's destination.
                  // Zeroing motion here keeps leftover velocity from carrying the caster away from
                  // that point.
                  teleportEntity.m_20334_(0.0, 0.0, 0.0);

                  // Se for LivingEntity, zerar fallDistance
                  if (teleportEntity instanceof LivingEntity) {
                     ((LivingEntity) teleportEntity).f_19789_ = 0;
                     // Efeito de proteção contra queda
                     ((LivingEntity) teleportEntity).m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, false));
                  }
               }

               // Som de teletransporte
               if (world instanceof Level levelWorld && !levelWorld.m_5776_()) {
                  // Two sounds at the top block, both off the client side only: volume 2.5 at
                  // pitch 0.7, then 2.0 at 0.8.
                  levelWorld.m_5594_(
                     null, BlockPos.m_274561_(pillarX, pillarTopY, pillarZ),
                     ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.ender_dragon.flap")),
                     SoundSource.NEUTRAL, 2.5F, 0.7F
                  );
                  levelWorld.m_5594_(
                     null, BlockPos.m_274561_(pillarX, pillarTopY, pillarZ),
                     ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.lightning_bolt.thunder")),
                     SoundSource.NEUTRAL, 2.0F, 0.8F
                  );
               }

               // Partículas no topo
               if (world instanceof ServerLevel serverLevel) {
                  // One burst of 3 particles 5 blocks above the top, then 80 bursts scattered
                  // within 3 blocks at top + 2, then a 40-point ring of radius 2 at top + 0.1
                  // around the point where the caster was placed.
                  serverLevel.m_8767_(ParticleTypes.f_123747_, pillarX, pillarTopY + 5.0, pillarZ, 3, 0.0, 0.0, 0.0, 0.0);

                  for (int topParticle = 0; topParticle < 80; topParticle++) {
                     double angle = Math.random() * 2.0 * Math.PI;
                     double radius = Math.random() * 3.0;
                     serverLevel.m_8767_(ParticleTypes.f_123760_, pillarX + Math.cos(angle) * radius, pillarTopY + 2.0,
                             pillarZ + Math.sin(angle) * radius, 2, 0.2, 0.2, 0.2, 0.03);
                  }

                  // Anel no chão do topo
                  int platformParticles = 40;

                  for (int platformParticle = 0; platformParticle < platformParticles; platformParticle++) {
                     double angle = 2 * Math.PI * platformParticle / platformParticles;
                     double radius = 2.0;
                     serverLevel.m_8767_(ParticleTypes.f_123810_, pillarX + Math.cos(angle) * radius, pillarTopY + 0.1,
                             pillarZ + Math.sin(angle) * radius, 1, 0.1, 0.05, 0.1, 0.02);
                  }
               }
            }
         } else if (entity.getPersistentData().m_128459_("cnt1") <= 350.0) {
            // FASE AÉREA: 260 TICKS - PILAR DISSIPA E CAI
            double pillarX = entity.getPersistentData().m_128459_("teleport_x");
            // Stage four, cnt1 91 through 350 (260 calls), works from the values saved at cnt1 81,
            // so the pillar stays where it was even if the caster drifts away.
            double baseY = entity.getPersistentData().m_128459_("pillar_base_y");
            double pillarZ = entity.getPersistentData().m_128459_("teleport_z");
            double pillarTopY = entity.getPersistentData().m_128459_("teleport_y");

            // Calcular dissipação
            double timeSinceTeleport = entity.getPersistentData().m_128459_("cnt1") - 90.0;
            // timeSinceTeleport runs from 1 to 260. Fading starts after 200 (cnt1 291) and is
            // divided by 150, so at cnt1 350 fadeProgress reaches 60 / 150 = 0.4 and
            // remainingVisibility 0.6. Within this stage it stays at 0.6 or above.
            double fadeStart = 200.0;
            double fadeProgress = 0.0;

            if (timeSinceTeleport > fadeStart) {
               fadeProgress = (timeSinceTeleport - fadeStart) / 150.0;
            }

            // Example at cnt1 320: timeSinceTeleport 230, fadeProgress 30 / 150 = 0.2 and
            // remainingVisibility 0.8. That gives int(80 × 0.8) = 64 beams per drawing call and a
            // 20% spark chance.
            double remainingVisibility = 1.0 - fadeProgress;

            // Pilar visível com feixes brilhantes dissipando
            if (world instanceof ServerLevel && entity.getPersistentData().m_128459_("cnt1") % 3.0 == 0.0) {
               // Particles and the target hold run on every third cnt1 (93, 96, … 348), and only
               // on a ServerLevel.
               ServerLevel serverLevel = (ServerLevel)world;
               double currentHeight = 30.0;
               // The radius keeps shrinking, from about 7.98 at cnt1 91 to 3 at cnt1 350, while
               // the height stays at the full 30.
               double currentRadius = 8.0 - 5.0 * (timeSinceTeleport / 260.0); // Encolhe gradualmente

               // Feixes ativos enquanto o pilar ainda está visível
               if (remainingVisibility > 0.4) {
                  // int(80 × remainingVisibility) beams, falling from 80 to 48 over this stage.
                  int activeBeams = (int)(80.0 * remainingVisibility);

                  for (int beam = 0; beam < activeBeams; beam++) {
                     double startAngle = Math.random() * 2.0 * Math.PI;
                     double startRadius = currentRadius * (0.3 + Math.random() * 0.7);
                     // Beams start in the lower 60% of the height and rise by up to a further 40%,
                     // so they end no higher than the top. Each has 9 points, with its last
                     // argument scaled by remainingVisibility.
                     double startHeight = Math.random() * currentHeight * 0.6;

                     double endAngle = Math.random() * 2.0 * Math.PI;
                     double endRadius = currentRadius * (0.3 + Math.random() * 0.7);
                     double endHeight = startHeight + Math.random() * currentHeight * 0.4;

                     int beamSegs = 8;

                     for (int seg = 0; seg <= beamSegs; seg++) {
                        double t = (double)seg / beamSegs;
                        double angle = startAngle + (endAngle - startAngle) * t;
                        double radius = startRadius + (endRadius - startRadius) * t;
                        double height = startHeight + (endHeight - startHeight) * t;

                        if (height >= 0 && height <= currentHeight) {
                           serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                                   pillarX + Math.cos(angle) * radius, baseY + height,
                                   pillarZ + Math.sin(angle) * radius,
                                   1, 0.04, 0.04, 0.04, 0.04 * (float)remainingVisibility);
                        }
                     }
                  }
               }

               // Faíscas ocasionais no pilar
               if (Math.random() < 0.25 * remainingVisibility) {
                  // Sparks: with probability 0.25 × remainingVisibility, four bursts at random
                  // points inside 80% of the radius.
                  for (int wisp = 0; wisp < 4; wisp++) {
                     double wispAngle = Math.random() * 2.0 * Math.PI;
                     double wispRadius = Math.random() * currentRadius * 0.8;
                     double wispHeight = Math.random() * currentHeight;

                     serverLevel.m_8767_(ParticleTypes.f_175830_, pillarX + Math.cos(wispAngle) * wispRadius,
                             baseY + wispHeight, pillarZ + Math.sin(wispAngle) * wispRadius,
                             2, 0.03, 0.03, 0.03, 0.0);
                  }
               }

               // Manter o alvo preso na base enquanto o pilar estiver visível
               String targetId = entity.getPersistentData().m_128461_("target_id");
               // Holds only a target still inside a box ±4 around the base, from 2 below to 5
               // above; one that has left the box is not found. Each match renews two 40-tick
               // effects, which outlast the three-call gap between renewals.
               if (!targetId.isEmpty() && remainingVisibility > 0.6) {
                  AABB fallDamageBox = new AABB(pillarX - 4.0, baseY - 2.0, pillarZ - 4.0,
                          pillarX + 4.0, baseY + 5.0, pillarZ + 4.0);

                  for (Entity entityInWorld : serverLevel.m_45976_(Entity.class, fallDamageBox)) {
                     if (entityInWorld.m_20149_().equals(targetId) && entityInWorld instanceof LivingEntity) {
                        LivingEntity target = (LivingEntity) entityInWorld;

                        // Efeito de stun
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 255, false, false));
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));

                        // Partículas de impacto
                        serverLevel.m_8767_(ParticleTypes.f_123808_, target.m_20185_(),
                                target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                                3, 0.2, 0.2, 0.2, 0.05);
                        break;
                     }
                  }
               }
            }

            // Manter queda lenta durante a fase aérea
            if (entity instanceof LivingEntity caster) {
               // Runs on every call of the stage, not only every third: a 60-tick effect is
               // renewed on the caster off the client side.
               if (!caster.m_9236_().m_5776_()) {
                  caster.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
               }

               // Frear a queda se estiver bem abaixo do topo e caindo rápido
               if (entity.m_20186_() < pillarTopY - 8.0 && entity.m_20184_().f_82480_ < -0.3) {
                  // Brake: once the caster is more than 8 blocks below teleport_y and falling
                  // faster than 0.3, its y velocity is set to +0.4 with x and z kept, and a
                  // 15-tick effect is applied. Example: with the top at y 100, a caster at 91.5
                  // moving at −0.5 is pushed up; one at 92.5 is not.
                  entity.m_20334_(entity.m_20184_().f_82479_, 0.4, entity.m_20184_().f_82481_);

                  if (!caster.m_9236_().m_5776_()) {
                     caster.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 15, 0, false, false));
                  }
               }
            }
         } else if (entity.getPersistentData().m_128459_("cnt1") <= 370.0) {
            // EXPLOSÃO FINAL: 20 TICKS - PARTÍCULAS ESPALHADAS
            double pillarX = entity.getPersistentData().m_128459_("teleport_x");
            // Stage five, cnt1 351 through 370, acts only on cnt1 351; the other 19 calls just
            // advance the counter.
            double baseY = entity.getPersistentData().m_128459_("pillar_base_y");
            double pillarZ = entity.getPersistentData().m_128459_("teleport_z");
            double pillarTopY = entity.getPersistentData().m_128459_("teleport_y");

            if (entity.getPersistentData().m_128459_("cnt1") == 351.0) {
               if (world instanceof ServerLevel serverLevel) {
                  // Explosão de dissipação massiva
                  for (int dissipate = 0; dissipate < 250; dissipate++) {
                     // 250 points in a cylinder of radius 9 and height 32 around the pillar,
                     // slightly wider and taller than the pillar itself. Each gets a burst with
                     // −0.5 as its y argument and random x and z up to ±0.15, a second kind at 0.7
                     // of the radius, and a 30% chance of a third.
                     double angle = Math.random() * 2.0 * Math.PI;
                     double radius = Math.random() * 9.0;
                     double height = baseY + Math.random() * 32.0;

                     double velocityX = (Math.random() - 0.5) * 0.3;
                     double velocityZ = (Math.random() - 0.5) * 0.3;
                     serverLevel.m_8767_(ParticleTypes.f_123810_,
                             pillarX + Math.cos(angle) * radius, height, pillarZ + Math.sin(angle) * radius,
                             3, velocityX, -0.5, velocityZ, 0.06);

                     serverLevel.m_8767_(ParticleTypes.f_175830_,
                             pillarX + Math.cos(angle) * radius * 0.7, height, pillarZ + Math.sin(angle) * radius * 0.7,
                             2, 0.08, 0.08, 0.08, 0.0);

                     // Apenas algumas partículas de luz como flashes
                     if (Math.random() < 0.3) {
                        serverLevel.m_8767_(ModParticles.LIGHT_ORB.get(),
                                pillarX + Math.cos(angle) * radius, height, pillarZ + Math.sin(angle) * radius,
                                2, velocityX * 0.5, -0.3, velocityZ * 0.5, 0.05);
                     }
                  }

                  // Explosões centrais sutis
                  for (int explosion = 0; explosion < 3; explosion++) {
                     // Three single particles on the pillar axis at random heights up to 30 above
                     // the base.
                     double expHeight = baseY + Math.random() * 30.0;
                     serverLevel.m_8767_(ParticleTypes.f_123812_, pillarX, expHeight, pillarZ, 1, 0.0, 0.0, 0.0, 0.0);
                  }
               }

               // Som de dissipação final
               if (world instanceof Level levelWorld && !levelWorld.m_5776_()) {
                  levelWorld.m_5594_(
                     null, BlockPos.m_274561_(pillarX, pillarTopY, pillarZ),
                     ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
                     SoundSource.NEUTRAL, 2.5F, 0.7F
                  );
               }

               // Dar efeito de slow falling ao jogador durante queda
               if (entity instanceof LivingEntity livingEntity && !livingEntity.m_9236_().m_5776_()) {
                  // Gives the caster a 180-tick effect at amplifier 1, longer and higher than
                  // stage four's 60-tick, amplifier-0 renewals, since those stop once that stage
                  // ends.
                  livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 180, 1, false, false));
               }
            }
         } else {
            // LIMPEZA FINAL
            String[] keysToRemove = new String[]{
               "pillar_x", "pillar_y", "pillar_z", "pillar_base_y", "target_height",
               "target_id", "teleport_x", "teleport_y", "teleport_z"
            };

            // Cleanup, for any cnt1 above 370, removes the nine position and target keys, so no
            // old target_id is left behind. cnt1 and the Damage, Range and knockback keys keep
            // their values.
            for (String key : keysToRemove) {
               entity.getPersistentData().m_128473_(key);
            }

            // Sets skill to 0.0. This branch runs again on every further call while cnt1 stays
            // above 370.
            entity.getPersistentData().m_128347_("skill", 0.0);
         }
      }
   }
}
