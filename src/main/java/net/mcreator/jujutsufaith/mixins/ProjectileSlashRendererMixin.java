/*
 * Replaces the look of slash projectiles with flat, self-lit textured quads drawn before the
 * GeckoLib model, then scales the pose stack to zero so the model that follows collapses away.
 * Each frame it classifies the slash from persistent-data flags, reflective entity methods and a
 * synced mode value, picks a scale, aspect ratio and rotation from that class, and picks a texture
 * from the config mode. The chosen rotation and size are written back through SlashRotationData
 * and persistent data for other code to read. Reflected methods and the data accessor are cached
 * in static fields shared by every slash.
 */
package net.mcreator.jujutsufaith.mixins;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import net.mcreator.jujutsucraft.client.renderer.ProjectileSlashRenderer;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.procedures.SizeByNBTProcedure;
import net.mcreator.jujutsufaith.client.SlashTextureConfig;
import net.mcreator.jujutsufaith.procedures.SlashRotationData;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.BakedGeoModel;

@Mixin(value = ProjectileSlashRenderer.class, remap = false)
public abstract class ProjectileSlashRendererMixin {

    // Textures
    @Unique private static final ResourceLocation TEXTURE_RED = new ResourceLocation("jujutsufaith", "textures/entities/slash_red.png");
    @Unique private static final ResourceLocation TEXTURE_ALT = new ResourceLocation("jujutsufaith", "textures/entities/slash_alt.png");
    @Unique private static final ResourceLocation TEXTURE_SOUL = new ResourceLocation("jujutsufaith", "textures/entities/soul_dismantle.png");
    @Unique private static final ResourceLocation TEXTURE_DISMANTLE = new ResourceLocation("jujutsufaith", "textures/entities/dismantle.png");
    @Unique private static final ResourceLocation TEXTURE_DISMANTLE_RED = new ResourceLocation("jujutsufaith", "textures/entities/dismantle_red.png");
    @Unique private static final ResourceLocation TEXTURE_MAX_CHARGE = new ResourceLocation("jujutsufaith", "textures/entities/slash_max_charge.png");
    @Unique private static final ResourceLocation TEXTURE_BARRAGE = new ResourceLocation("jujutsufaith", "textures/entities/dismantle_barrage_4.png");
    @Unique private static final ResourceLocation TEXTURE_WHITE = new ResourceLocation("jujutsufaith", "textures/entities/slash_white.png");
    @Unique private static final ResourceLocation TEXTURE_PINK = new ResourceLocation("jujutsufaith", "textures/entities/slash_pink.png");
    @Unique private static final ResourceLocation TEXTURE_LIGHT_GREEN = new ResourceLocation("jujutsufaith", "textures/entities/slash_light_green.png");
    @Unique private static final ResourceLocation TEXTURE_LIGHT_BLUE = new ResourceLocation("jujutsufaith", "textures/entities/slash_light_blue.png");
    @Unique private static final ResourceLocation TEXTURE_PURPLE = new ResourceLocation("jujutsufaith", "textures/entities/slash_purple.png");
    @Unique private static final ResourceLocation TEXTURE_VIBRANT_RED = new ResourceLocation("jujutsufaith", "textures/entities/slash_vibrant_red.png");
    @Unique private static final ResourceLocation TEXTURE_ORANGE = new ResourceLocation("jujutsufaith", "textures/entities/slash_orange.png");
    @Unique private static final ResourceLocation TEXTURE_YELLOW = new ResourceLocation("jujutsufaith", "textures/entities/slash_yellow.png");
    @Unique private static final ResourceLocation TEXTURE_TEAL = new ResourceLocation("jujutsufaith", "textures/entities/slash_teal.png");
    @Unique private static final ResourceLocation TEXTURE_BLUE = new ResourceLocation("jujutsufaith", "textures/entities/slash_blue.png");

    /**
     * Stays null until reflection succeeds, so a failed lookup is tried again on the next frame.
     */
    @Unique private static EntityDataAccessor<Integer> DATA_MODE_ACCESSOR = null;
    /**
     * Looked up on the first entity's runtime class and reused for all later slashes.
     */
    @Unique private static Method isSoulDismantleMethod = null;
    @Unique private static Method isStrongDismantleMethod = null;

    @Inject(method = "preRender", at = @At("HEAD"), remap = false)
    public void overridePreRender(PoseStack poseStack, ProjectileSlashEntity entity, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha, CallbackInfo ci) {
        // Only the first pass draws, so a re-render never adds a second set of quads.
        if (isReRender) return;
        // With the custom renderer turned off in config, the original rendering runs untouched.
        if (!SlashTextureConfig.isCustomRenderer()) return;
        // Domain sure-hit slashes keep their default appearance.
        if (entity.getPersistentData().m_128471_("DomainSureHit")) return;

        boolean isSoulDismantle = false;
        boolean isStrongDismantle = false;
        boolean isDismantleBarrage = entity.getPersistentData().m_128471_("DismantleBarrage");
        boolean isWaffleSlash = entity.getPersistentData().m_128471_("WaffleSlash");
        entity.getPersistentData().m_128471_("CleaveVisual");

        try {
            if (isSoulDismantleMethod == null) isSoulDismantleMethod = entity.getClass().getMethod("jujutsufaith$isSoulDismantle");
            if (isStrongDismantleMethod == null) isStrongDismantleMethod = entity.getClass().getMethod("jujutsufaith$isStrongDismantle");
            // Any failure here, such as a missing method or a failed invoke, falls back to the
            // persistent-data flags below.
            isSoulDismantle = (Boolean) isSoulDismantleMethod.invoke(entity);
            isStrongDismantle = (Boolean) isStrongDismantleMethod.invoke(entity);
        } catch (Exception e) {
            isSoulDismantle = entity.getPersistentData().m_128471_("SoulDismantle");
            isStrongDismantle = entity.getPersistentData().m_128471_("StrongDismantle");
        }

        int worldSlashMode = 0;
        try {
            if (DATA_MODE_ACCESSOR == null) {
                Field f = ProjectileSlashEntity.class.getDeclaredField("DATA_mode");
                f.setAccessible(true);
                // DATA_mode is static, hence f.get(null).
                DATA_MODE_ACCESSOR = (EntityDataAccessor<Integer>) f.get(null);
            }
            if (DATA_MODE_ACCESSOR != null) {
                int val = entity.m_20088_().m_135370_(DATA_MODE_ACCESSOR);
                // Only 1 and 2 count as world slash modes; any other value, or a reflection
                // failure, leaves mode 0.
                if (val == 1 || val == 2) worldSlashMode = val;
            }
        } catch (Exception ignored) {}

        boolean isWorldSlash = worldSlashMode > 0;

        // --- TRUE GEOMETRY CALCULATION ---

        float finalScale;
        float widthRatio;
        float heightRatio;

        if (isDismantleBarrage) {
            finalScale = 2.5f;
            widthRatio = 0.3f;
            heightRatio = 1.5f;
        } else if (isWaffleSlash) {
            finalScale = 3.0f;
            widthRatio = 0.3f;
            heightRatio = 1.5f;
        } else {
            // Natural Dismantle Scaling
            double ogSize = SizeByNBTProcedure.execute(entity);
            // Example: a size of 1.0 gives 15 × 1.0 × 0.5 = 7.5, then 15 for a world slash, 4.5
            // for soul or 9 for strong. Only the first matching branch applies.
            finalScale = 15.0f * (float)ogSize * 0.5f;

            widthRatio = 0.4f;
            heightRatio = 1.2f;

            if (isWorldSlash) {
                finalScale *= 2.0f;
                widthRatio = 0.35f;
                heightRatio = 1.8f;
            } else if (isSoulDismantle) {
                finalScale *= 0.6f;
            } else if (isStrongDismantle) {
                finalScale *= 1.2f;
            }
        }

        // The config multiplier applies to every kind of slash, barrage and waffle included.
        finalScale *= SlashTextureConfig.getSizeMultiplier();

        // Seeding from the entity number means the same slash gets the same random angles on every
        // frame, so it does not flicker between orientations.
        long seed = entity.m_19879_() * 6328193L;
        Random rng = new Random(seed);

        float yaw, pitch, roll;
        if (isDismantleBarrage || isWaffleSlash) {
            // Barrage and waffle slashes follow the entity's own facing and get no random jitter.
            yaw = -entity.m_146908_();
            pitch = entity.m_146909_();
            roll = 0;
            // Apply Vertical Waffle rotation
            if (isWaffleSlash && entity.getPersistentData().m_128471_("WaffleVertical")) {
                roll = 90.0f;
            }
        } else if (isWorldSlash) {
            yaw = 0f;
            pitch = 0f;
            // Mode 2 stands the slash upright. Then roll jitters by up to ±5°, and pitch and yaw
            // by up to ±2.5°.
            roll = (worldSlashMode == 2) ? 90f : 0f;
            roll += (rng.nextFloat() - 0.5f) * 10f;
            pitch += (rng.nextFloat() - 0.5f) * 5f;
            yaw += (rng.nextFloat() - 0.5f) * 5f;
        } else {
            // Ordinary slashes take any roll and tilt up to ±15° in pitch and yaw.
            roll = rng.nextFloat() * 360.0f;
            pitch = (rng.nextFloat() - 0.5f) * 30f;
            yaw = (rng.nextFloat() - 0.5f) * 30f;
        }

        // Stored before drawing so that other code can read the same angles and size. The stored
        // width is finalScale itself, not finalScale × widthRatio.
        SlashRotationData.store(entity, yaw, pitch, roll);
        entity.getPersistentData().m_128347_("SlashWidth", (double) finalScale);
        entity.getPersistentData().m_128347_("SlashHeight", (double) (finalScale * heightRatio));
        entity.getPersistentData().m_128347_("SlashThickness", 1.0);

        // The order yaw, pitch, roll matters: swapping these rotations gives a different final
        // orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));

        // The unit quad spans ±0.5, so a scale of 7.5 with ratios 0.4 and 1.2 gives a 3.0 × 9.0
        // slash. Depth stays 1 because the quad is flat.
        poseStack.m_85841_(finalScale * widthRatio, finalScale * heightRatio, 1.0f);

        int textureMode = SlashTextureConfig.getMode();
        ResourceLocation texture;
        // A soul slash shows the soul texture unless mode 6 is set. Mode 6 also picks soul in the
        // switch, but it lets barrage take precedence.
        if (isSoulDismantle && textureMode != 6) {
            texture = TEXTURE_SOUL;
        } else if (isDismantleBarrage) {
            texture = TEXTURE_BARRAGE;
        } else {
            texture = switch (textureMode) {
                case 1 -> TEXTURE_RED;
                case 2 -> TEXTURE_ALT;
                case 3 -> TEXTURE_DISMANTLE;
                case 4 -> TEXTURE_DISMANTLE_RED;
                case 5 -> TEXTURE_MAX_CHARGE;
                case 6 -> TEXTURE_SOUL;
                case 7 -> TEXTURE_WHITE;
                case 8 -> TEXTURE_PINK;
                case 9 -> TEXTURE_LIGHT_GREEN;
                case 10 -> TEXTURE_LIGHT_BLUE;
                case 11 -> TEXTURE_PURPLE;
                case 12 -> TEXTURE_VIBRANT_RED;
                case 13 -> TEXTURE_ORANGE;
                case 14 -> TEXTURE_YELLOW;
                case 15 -> TEXTURE_TEAL;
                case 16 -> TEXTURE_BLUE;
                // Modes outside 1–16 pick automatically. Waffle uses red for world slashes and alt
                // otherwise. World or strong slashes use red. Everything else alternates by entity
                // number parity, so even numbers use red.
                default -> {
                    if (isWaffleSlash) {
                        yield isWorldSlash ? TEXTURE_RED : TEXTURE_ALT;
                    }
                    if (isWorldSlash || isStrongDismantle) {
                        yield TEXTURE_RED;
                    }
                    yield (entity.m_19879_() % 2 == 0) ? TEXTURE_RED : TEXTURE_ALT;
                }
            };
        }

        VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110473_(texture));
        // Full block and sky light make the slash glow regardless of the light where it sits.
        int glowLight = LightTexture.m_109885_(15, 15);

        renderQuad(poseStack, vertexConsumer, glowLight);

        // Ordinary slashes get a second quad turned 90° about the pitch axis, forming a cross that
        // stays visible when seen edge-on.
        if (!isWorldSlash && !isDismantleBarrage && !isWaffleSlash) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            renderQuad(poseStack, vertexConsumer, glowLight);
        }

        // Drawing is done, so zero scale makes whatever is drawn next with this stack invisible.
        poseStack.m_85841_(0, 0, 0);
    }

    @Unique
    private void renderQuad(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight) {
        // Uses the top pose, so the rotations and scale applied above shape the quad.
        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f pose = last.m_252922_();
        Matrix3f normal = last.m_252943_();

        // Corners run around the square in order. v is 1 at the bottom edge, so the texture's top
        // row lands at y = 0.5 and the image is upright.
        drawVertex(vertexConsumer, pose, normal, -0.5f, -0.5f, 0.0f, 1.0f, packedLight);
        drawVertex(vertexConsumer, pose, normal, 0.5f, -0.5f, 1.0f, 1.0f, packedLight);
        drawVertex(vertexConsumer, pose, normal, 0.5f, 0.5f, 1.0f, 0.0f, packedLight);
        drawVertex(vertexConsumer, pose, normal, -0.5f, 0.5f, 0.0f, 0.0f, packedLight);
    }

    @Unique
    private void drawVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y, float u, float v, int light) {
        // Each vertex is pure white and opaque so the texture's own colours show, with no overlay
        // tint and a fixed normal of (0, 1, 0).
        consumer.m_252986_(pose, x, y, 0.0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }
}
