package net.mcreator.jujutsufaith.events;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.mcreator.jujutsufaith.client.visual.EntitySlashManager;
import net.mcreator.jujutsufaith.client.visual.SlashEffect;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Automatic slash visual spawner
 * Detects when Sukuna uses slash skills and spawns visuals on nearby entities
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SukunaSlashVisualsHandler {

    // Track when skills were last used (using game time)
    private static final Map<UUID, Double> lastSkillUsed = new HashMap<>();
    /**
     * Keyed by entity UUID and pruned every 100 ticks below so entries for gone entities do not
     * pile up.
     */
    private static final Map<UUID, Long> lastSlashTime = new HashMap<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Run once per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // There is no world before join or after leaving, so nothing can be scanned.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        
        // Don't run during pause
        if (mc.m_91104_()) return;

        // Slash effects advance only while the game is unpaused, because the pause check returns
        // first.
        ClientLevel level = mc.f_91073_;

        // Update all slash effects
        EntitySlashManager.tick();

        // Check all entities for slash skill usage
        for (Entity entity : level.m_104735_()) {
            // The slash skill value is read from each entity's own persistent data, which is only
            // present where the client has it.
            if (!(entity instanceof LivingEntity)) continue;

            UUID entityId = entity.m_20148_();
            double currentSkill = entity.getPersistentData().m_128459_("skill");
            long currentTime = level.m_46467_();

            // Check if slash skills are active (right-click or left-click)
            if (currentSkill == 105 || currentSkill == 106) {
                Double lastSkill = lastSkillUsed.get(entityId);
                Long lastTime = lastSlashTime.get(entityId);

                // New slash detected if:
                // 1. No slash skill was active for this entity on the previous tick
                // 2. The slash skill changed since the previous tick
                boolean isNewSlash = false;

                // A first sighting counts as a new slash at once.
                if (lastSkill == null || lastTime == null) {
                    isNewSlash = true;
                } else if (lastSkill != currentSkill) {
                    isNewSlash = true;
                }

                if (isNewSlash) {
                    // Find nearest entity in attack range
                    Entity target = findNearestTarget(entity, level);
                    if (target != null) {
                        // Skill 105 maps to slash type 0 and 106 to type 1.
                        int slashType = (currentSkill == 105) ? 0 : 1;
                        spawnSlashesOnTarget(target, slashType);
                    }

                    // Remember this slash
                    lastSkillUsed.put(entityId, currentSkill);
                    lastSlashTime.put(entityId, currentTime);
                }
            } else {
                lastSkillUsed.remove(entityId);
            }
        }

        // Cleanup old entries (every 100 ticks)
        if (level.m_46467_() % 100 == 0) {
            // The map key is a UUID, but the lookup goes by the UUID's hashCode used as an int
            // entity id.
            lastSkillUsed.entrySet().removeIf(entry -> {
                Entity e = level.m_6815_(entry.getKey().hashCode());
                return e == null || !e.m_6084_();
            });
            lastSlashTime.entrySet().removeIf(entry -> {
                Entity e = level.m_6815_(entry.getKey().hashCode());
                return e == null || !e.m_6084_();
            });
        }
    }

    /**
     * Find the nearest target entity in front of attacker
     */
    private static Entity findNearestTarget(Entity attacker, ClientLevel level) {
        // Straight distance in blocks; targets must also be in front of the attacker.
        double range = 10.0;

        Entity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (Entity entity : level.m_104735_()) {
            if (entity == attacker) continue;
            if (!(entity instanceof LivingEntity)) continue;

            double dist = attacker.m_20270_(entity);
            if (dist < range && dist < nearestDist) {
                // Check if entity is in front of attacker
                double dx = entity.m_20185_() - attacker.m_20185_();
                double dz = entity.m_20189_() - attacker.m_20189_();
                double angle = Math.atan2(dz, dx);
                // Adding 90 degrees turns Minecraft yaw into the atan2(dz, dx) frame, so yaw 0
                // (facing +z) gives pi/2.
                double attackerYaw = Math.toRadians(attacker.m_146908_() + 90);
                double angleDiff = Math.abs(angle - attackerYaw);

                // Normalize angle difference
                while (angleDiff > Math.PI) {
                    angleDiff -= 2 * Math.PI;
                }
                angleDiff = Math.abs(angleDiff);

                // Check if within 90 degree cone
                if (angleDiff < Math.PI / 2) {
                    nearest = entity;
                    nearestDist = dist;
                }
            }
        }

        return nearest;
    }

    /**
     * Spawn random number of slashes on target entity
     */
    private static void spawnSlashesOnTarget(Entity target, int slashType) {
        Random random = new Random();
        // Between 3 and 7 slashes, since nextInt(5) gives 0 to 4.
        int slashCount = 3 + random.nextInt(5);

        double entityHeight = target.m_20206_();
        double entityWidth = target.m_20205_();

        for (int i = 0; i < slashCount; i++) {
            // Offsets span plus or minus one width on x and z, and 0 up to the full height on y.
            float offsetX = (random.nextFloat() - 0.5f) * (float) entityWidth * 2.0f;
            float offsetY = random.nextFloat() * (float) entityHeight;
            float offsetZ = (random.nextFloat() - 0.5f) * (float) entityWidth * 2.0f;

            float rotation = random.nextFloat() * 360f;
            float size = 0.5f + random.nextFloat() * 0.5f;
            // Lifetime is 8 to 15 ticks.
            int lifetime = 8 + random.nextInt(8);

            SlashEffect slash = new SlashEffect(offsetX, offsetY, offsetZ, rotation, size, slashType, lifetime);
            EntitySlashManager.addSlash(target.m_20148_(), slash);
        }
    }
}
