/*
 * Draws an afterimage entity as a fading copy of its owner. Each frame it works out an alpha from
 * the entity's age. If the owner is a living entity that is not a client player, it first tries
 * the owner's own renderer, through a buffer that swaps every render type for one built from the
 * owner's texture. Otherwise, or if that attempt fails, it draws a player model. On the first
 * player-path frame it animates the model from a player, captures a PoseSnapshot and stores it,
 * with a size and armour, on the ghost. Later frames replay that frozen pose, so capture always
 * comes before apply.
 */
package net.mcreator.jujutsufaith.obs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Method;

import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class NaoyaAfterimageRenderer extends LivingEntityRenderer<NaoyaAfterimageEntity, PlayerModel<NaoyaAfterimageEntity>> {
	
	private static final ResourceLocation STEVE_SKIN =
			new ResourceLocation("minecraft", "textures/entity/steve.png");
	
	private static final ResourceLocation WHITE = new ResourceLocation("jujutsufaith", "textures/common/white.png");
	
	/**
	 * Fade length: the linear term in m_7392_ reaches 0, and the ghost stops drawing, once
	 * ageInTicks reaches 16.
	 */
	private static final int LIFETIME_TICKS = 16;
	
	private final HumanoidArmorLayer<NaoyaAfterimageEntity, PlayerModel<NaoyaAfterimageEntity>, HumanoidModel<NaoyaAfterimageEntity>> armorLayer;
	
	public NaoyaAfterimageRenderer(EntityRendererProvider.Context context) {
		super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.0F);
		this.armorLayer = new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_());
	}
	
	@Override
	public void m_7392_(NaoyaAfterimageEntity ghost, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.m_91288_() == null || mc.f_91074_ == null)
			return;
		
		// Client-side fade animation
		float ageInTicks = (float) ghost.f_19797_ + partialTicks;
		float alpha = 1.0F - Mth.m_14036_(ageInTicks / LIFETIME_TICKS, 0.0F, 1.0F);
		// The square root lifts mid-life values. At age 4 the linear term is 1 − 4/16 = 0.75 and
		// the root is about 0.866, so the ghost stays visible longer and then drops off sharply
		// near the end.
		alpha = (float) Math.sqrt(alpha);
		// Only true once ageInTicks is at least LIFETIME_TICKS, because the clamp keeps alpha at
		// or above 0.
		if (alpha <= 0.0F)
			return;
		
		// NPC ghost: render using the NPC's own renderer and texture
		LivingEntity owner = null;
		// Any exception from getOwner leaves owner null, which sends rendering down the player
		// path.
		try {
			owner = ghost.getOwner();
		} catch (Exception ignored) {}
		
		// The NPC path ends the frame only when renderNPCGhost returns true. A false result, from
		// a non-living renderer or a thrown exception, falls through to player drawing.
		if (owner != null && !(owner instanceof AbstractClientPlayer) && renderNPCGhost(mc, ghost, owner, partialTicks, poseStack, buffer, packedLight, alpha)) {
			return;
		}
		
		// Player ghost path (player skin + pose snapshot)
		PlayerModel<NaoyaAfterimageEntity> model = this.m_7200_();
		PoseSnapshot snap = ghost.getPoseSnapshot();
		
		// The snapshot is built only on the first frame that finds none. After that, the ghost
		// keeps the pose, size and armour of that frame. A null or non-player owner uses the local
		// player instead.
		if (snap == null) {
			AbstractClientPlayer player = owner instanceof AbstractClientPlayer ? (AbstractClientPlayer) owner : mc.f_91074_;
			float playerRenderScale = 0.9375F;
			// If the class loads and execute returns a Number, the scale becomes that number ×
			// 0.9375. Any failure keeps 0.9375. For example, a result of 2 gives 1.875, which
			// m_7546_ then multiplies by 1.6 to give 3.0.
			try {
				Class<?> cls = Class.forName("net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure");
				Method m = cls.getMethod("execute", Entity.class);
				Object res = m.invoke(null, player);
				if (res instanceof Number n)
					playerRenderScale = n.floatValue() * 0.9375F;
			} catch (Exception e) {
				playerRenderScale = 0.9375F;
			}
			ghost.setClientSize(playerRenderScale);
			// Armour is stored in head, chest, legs, feet order.
			ghost.setClientArmor(new ItemStack[]{player.m_6844_(EquipmentSlot.HEAD), player.m_6844_(EquipmentSlot.CHEST), player.m_6844_(EquipmentSlot.LEGS), player.m_6844_(EquipmentSlot.FEET)});
			
			// The raw type lets the player be passed to a model typed for the ghost entity.
			EntityModel rawModel = (EntityModel) model;
			model.f_102608_ = player.f_20921_;
			model.f_102817_ = player.m_6144_();
			model.f_102818_ = player.m_20998_(partialTicks);
			// The model is animated from the player first so its parts hold that player's
			// pose when capture reads them.
			rawModel.m_6839_(player, player.f_19787_, player.f_19867_, partialTicks);
			rawModel.m_6973_(player, player.f_19787_, player.f_19867_, (float) player.f_19797_ + partialTicks, player.f_20885_ - player.f_20883_, player.m_146909_());
			
			// Capture reads the model parts right after the two animation calls above, so it
			// records this player's pose for this partial tick.
			snap = PoseSnapshot.capture(model, player.f_20883_, player.f_20885_, player.m_146909_(), player.f_19787_, player.f_19867_);
			ghost.setPoseSnapshot(snap);
		}
		
		poseStack.m_85836_();
		// The turn uses the snapshot's stored body rotation, not the yaw argument passed to this
		// method.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - snap.getYBodyRot()));
		poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
		this.m_7546_(ghost, poseStack, partialTicks);
		// This offset is applied after m_7546_ scales the stack, so it moves by the scaled amount.
		poseStack.m_252880_(0.0F, -1.501F, 0.0F);
		
		// This renderer has one model for all its ghosts, so each ghost's pose must be written
		// back into the parts before drawing.
		snap.apply(model);
		
		ResourceLocation skin = (owner instanceof AbstractClientPlayer ? (AbstractClientPlayer) owner : mc.f_91074_).m_108560_();
		VertexConsumer skinVc = buffer.m_6299_(RenderType.m_110473_(skin));
		// Two passes: the skin at 35% of alpha, then the WHITE texture over it at full alpha.
		model.m_7695_(poseStack, skinVc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha * 0.35F);
		
		VertexConsumer whiteVc = buffer.m_6299_(RenderType.m_110473_(WHITE));
		model.m_7695_(poseStack, whiteVc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
		
		// The armour layer gets the snapshot's limb and head angles, so armour follows the frozen
		// pose and not the ghost's own state.
		this.armorLayer.m_6494_(poseStack, buffer, packedLight, ghost, snap.getLimbSwing(), snap.getLimbSwingAmount(), partialTicks, (float) ghost.f_19797_ + partialTicks, snap.getYHeadRot() - snap.getYBodyRot(), snap.getXRot());
		
		// Closes the push made before the transforms above.
		poseStack.m_85849_();
	}
	
	/**
	 * Draws the ghost with the owner's own renderer, passing the ghost's stored rotation as yaw
	 * and a buffer fixed to the owner's texture. Returns false when the renderer is not a
	 * LivingEntityRenderer or when any exception is thrown.
	 */
	private boolean renderNPCGhost(Minecraft mc, NaoyaAfterimageEntity ghost, LivingEntity owner, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float alpha) {
		try {
			EntityRenderer<?> er = mc.m_91290_().m_114382_(owner);
			if (!(er instanceof LivingEntityRenderer<?, ?>))
				return false;
			@SuppressWarnings("unchecked")
			LivingEntityRenderer<LivingEntity, ?> ownerRenderer = (LivingEntityRenderer<LivingEntity, ?>) er;
			
			ResourceLocation texture = ownerRenderer.m_5478_(owner);
			MultiBufferSource fadeBuffer = new TranslucentFadeBuffer(buffer, texture, alpha);
			
			poseStack.m_85836_();
			ownerRenderer.m_7392_(owner, ghost.getGhostYRot(), partialTicks, poseStack, fadeBuffer, packedLight);
			poseStack.m_85849_();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Every buffer request ignores the render type asked for and returns the parent's buffer for
	 * RenderType.m_110473_ of the one stored texture. As a result, all of the owner renderer's
	 * layers draw with that texture.
	 */
	private record TranslucentFadeBuffer(MultiBufferSource parent, ResourceLocation texture, float alpha) implements MultiBufferSource {
		
		@Override
		public VertexConsumer m_6299_(RenderType renderType) {
			return parent.m_6299_(RenderType.m_110473_(texture));
		}
	}
	
	/**
	 * A size of 0 or less counts as unset and becomes 1, so an unsized ghost scales by 1.6.
	 */
	@Override
	protected void m_7546_(NaoyaAfterimageEntity entity, PoseStack poseStack, float partialTick) {
		float sizeMultiplier = entity.getClientSize();
		if (sizeMultiplier <= 0.0F)
			sizeMultiplier = 1.0F;
		float scale = 1.6F * sizeMultiplier;
		poseStack.m_85841_(scale, scale, scale);
	}
	
	/**
	 * Returns the local player's skin, or STEVE_SKIN when there is no local player.
	 */
	@Override
	public ResourceLocation m_5478_(NaoyaAfterimageEntity entity) {
		Minecraft mc = Minecraft.m_91087_();
		return mc.f_91074_ != null ? mc.f_91074_.m_108560_() : STEVE_SKIN;
	}
}
