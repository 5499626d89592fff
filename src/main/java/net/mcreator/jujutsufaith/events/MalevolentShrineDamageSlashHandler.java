/*
 * Spawns purely visual slash entities on anyone hurt by a Sukuna player (technique 1) or a Sukuna
 * NPC type while that attacker has Domain Expansion active and a positive skill_domain value. The
 * hurt handler does the filtering. spawnHitSlashes places three slashes at head, torso and leg
 * offsets scaled to the victim's size. spawnSingleVisualSlash builds each slash, tags it as
 * damage-free, freezes it by a command and adds it to the level.
 */
package net.mcreator.jujutsufaith.events;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Malevolent Shrine Domain Expansion - damage dealt by Sukuna during his domain
 * spawns visual slash projectiles on the hurt victim.
 */
@Mod.EventBusSubscriber(modid = "jujutsufaith", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MalevolentShrineDamageSlashHandler {

    /**
     * Capped at the number of body offsets, so values above 3 still give three slashes.
     */
    private static final int SLASHES_PER_HIT = 3;
    /**
     * Slash size as a fraction of the victim's width.
     */
    private static final double SLASH_SIZE_RATIO = 0.9;
    /**
     * Stored as the slash's "lifespan" tag.
     */
    private static final int SLASH_LIFESPAN = 6;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Only the server spawns the slashes; the cast to ServerLevel further down relies on this
        // return.
        if (victim.m_9236_().m_5776_())
            return;

        // Detect if source is within Sukuna's Malevolent Shrine domain
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null)
            return;

        // Uses the root entity of the attacker, and it must be living.
        Entity root = attacker.m_20201_();
        if (!(root instanceof LivingEntity livingAttacker))
            return;

        // Must be Sukuna
        boolean isSukunaPlayer = false;
        boolean isSukunaNPC = false;

        if (livingAttacker instanceof Player player) {
            // A one-element array lets the lambda write the result; it stays 0 when the capability
            // is absent, which is not Sukuna.
            double[] techId = { 0 };
            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .ifPresent(vars -> techId[0] = vars.PlayerCurseTechnique);
            isSukunaPlayer = (techId[0] == 1.0);
        } else {
            EntityType<?> type = livingAttacker.m_6095_();
            isSukunaNPC = (type == JujutsucraftModEntities.SUKUNA.get()
                    || type == JujutsucraftModEntities.SUKUNA_PERFECT.get()
                    || type == JujutsucraftModEntities.SUKUNA_FUSHIGURO.get());
        }

        if (!isSukunaPlayer && !isSukunaNPC)
            return;

        // Must be in domain
        if (!livingAttacker.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            return;
        double skillDomain = livingAttacker.getPersistentData().m_128459_("skill_domain");
        // A Domain Expansion effect alone is not enough; skill_domain must also be above zero.
        if (skillDomain <= 0)
            return;

        // Target Filters
        if (victim.m_6095_() == JujutsucraftModEntities.PROJECTILE_SLASH.get())
            return;
        // Spawned slashes are of the slash type and carry DomainSureHit, so hurting one cannot
        // spawn more slashes.
        if (victim.getPersistentData().m_128471_("DomainSureHit"))
            return;

        // Ignore Sukuna himself
        if (victim.m_20148_().equals(livingAttacker.m_20148_()))
            return;

        ServerLevel serverLevel = (ServerLevel) victim.m_9236_();
        spawnHitSlashes(serverLevel, livingAttacker, victim);
    }

    private static void spawnHitSlashes(ServerLevel level, LivingEntity attacker, LivingEntity victim) {
        double targetHeight = victim.m_20206_();
        double targetWidth = victim.m_20205_();
        double baseX = victim.m_20185_();
        double baseY = victim.m_20186_();
        double baseZ = victim.m_20189_();

        // Exterior Hit Distribution
        double[][] bodyOffsets = {
                { 0, 0.75, 0.2 }, // Head
                { -0.25, 0.50, -0.15 }, // Torso
                { 0.20, 0.25, 0.10 }, // Legs
        };

        // Example: a victim 0.6 wide and 1.8 tall at (0, 64, 0) gets its head slash at (0, 65.35,
        // 0.12).
        for (int i = 0; i < Math.min(SLASHES_PER_HIT, bodyOffsets.length); i++) {
            double x = baseX + (bodyOffsets[i][0] * targetWidth);
            double y = baseY + (bodyOffsets[i][1] * targetHeight);
            double z = baseZ + (bodyOffsets[i][2] * targetWidth);

            spawnSingleVisualSlash(level, attacker, victim, x, y, z);
        }
    }

    private static void spawnSingleVisualSlash(ServerLevel level, LivingEntity attacker, LivingEntity victim, double x,
            double y, double z) {
        try {
            // Creating the entity does not place it in the world; it is added only at the end,
            // after setup.
            Entity slash = JujutsucraftModEntities.PROJECTILE_SLASH.get().m_20615_(level);
            if (slash == null)
                return;

            slash.m_6034_(x, y, z);
            // Zero velocity keeps the slash where it was placed.
            slash.m_20256_(Vec3.f_82478_);
            slash.f_19794_ = true;

            // Example: victim width 0.6 gives a size attribute of 0.54.
            double visualSize = SLASH_SIZE_RATIO * victim.m_20205_();
            if (slash instanceof LivingEntity livingSlash) {
                net.minecraftforge.registries.RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> sizeAttrOpt = net.mcreator.jujutsucraft.init.JujutsucraftModAttributes.SIZE;
                if (sizeAttrOpt.isPresent()) {
                    net.minecraft.world.entity.ai.attributes.AttributeInstance sizeAttr = livingSlash
                            .m_21051_(sizeAttrOpt.get());
                    if (sizeAttr != null)
                        sizeAttr.m_22100_(visualSize);
                }
                net.minecraft.world.entity.ai.attributes.AttributeInstance hpAttr = livingSlash
                        .m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
                if (hpAttr != null)
                    hpAttr.m_22100_(1.0);
                livingSlash.m_21153_(1.0f);
            }

            net.minecraft.nbt.CompoundTag nbt = slash.getPersistentData();
            nbt.m_128379_("VisualOnly", true);
            nbt.m_128379_("PureVisual", true);
            // These tags plus a zero damage value mark the slash as harmless for code that reads
            // them.
            nbt.m_128379_("NoDamage", true);
            nbt.m_128379_("noClip", true);
            nbt.m_128379_("DomainSureHit", true);
            nbt.m_128359_("OWNER_UUID", attacker.m_20149_());

            // Size and Lifespan - Apply dynamic resize from config
            nbt.m_128347_("size", visualSize * 2.0 * net.mcreator.jujutsufaith.client.SlashTextureConfig.getSizeMultiplier());
            nbt.m_128405_("lifespan", SLASH_LIFESPAN);
            nbt.m_128347_("damage", 0);
            nbt.m_128347_("cnt6", 0);

            // Apply dynamic texture based on config mode
            int textureMode = net.mcreator.jujutsufaith.client.SlashTextureConfig.getMode();
            // Mode values other than 1 or 2 set no custom-texture tag.
            if (textureMode == 1) {
                nbt.m_128379_("CustomTexture1", true);
            } else if (textureMode == 2) {
                nbt.m_128379_("CustomTexture2", true);
            }

            // Random 3D rotation
            slash.m_146922_(level.f_46441_.m_188501_() * 360F);
            // Yaw is anywhere in 0–360 degrees, and pitch is within ±30 degrees.
            slash.m_146926_((level.f_46441_.m_188501_() - 0.5F) * 60F);

            // Command Freeze
            if (slash.m_20194_() != null) {
                // Runs with permission level 4 as the slash itself, so @s targets it, making it
                // invulnerable, AI-less, gravity-free and silent.
                slash.m_20194_().m_129892_().m_230957_(
                        new net.minecraft.commands.CommandSourceStack(net.minecraft.commands.CommandSource.f_80164_,
                                slash.m_20182_(), slash.m_20155_(),
                                level, 4, "", slash.m_5446_(),
                                level.m_7654_(), slash),
                        "data merge entity @s {Invulnerable:1b,NoAI:1b,NoGravity:1b,Silent:1b}");
            }

            level.m_7967_(slash);
        } catch (Exception e) {
            // Any failure drops only this one slash; the remaining slashes and the hurt event
            // carry on.
            System.err.println("[MalevolentShrineDamageSlash] Failed: " + e.getMessage());
        }
    }
}
