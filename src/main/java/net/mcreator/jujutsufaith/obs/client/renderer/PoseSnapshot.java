/*
 * Freezes a PlayerModel's pose so it can be replayed later. capture copies six floats from each of
 * twelve model parts and stores five values given by the caller. apply writes the floats back into
 * a model's parts. The parts are read only during capture, so later changes to the model leave the
 * snapshot unchanged. The getters return the stored values for the caller to use for turning and
 * for the armour layer.
 */
package net.mcreator.jujutsufaith.obs.client.renderer;

import net.mcreator.jujutsufaith.obs.entity.NaoyaAfterimageEntity;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

public class PoseSnapshot {
	
	/**
	 * Each array holds one part's six floats, in the index order that copy and apply share.
	 */
	private final float[] head = new float[6];
	private final float[] hat = new float[6];
	private final float[] body = new float[6];
	private final float[] jacket = new float[6];
	private final float[] rightArm = new float[6];
	private final float[] rightSleeve = new float[6];
	private final float[] leftArm = new float[6];
	private final float[] leftSleeve = new float[6];
	private final float[] rightLeg = new float[6];
	private final float[] rightPants = new float[6];
	private final float[] leftLeg = new float[6];
	private final float[] leftPants = new float[6];
	private float yBodyRot;
	private float yHeadRot;
	private float xRot;
	private float limbSwing;
	private float limbSwingAmount;
	
	/**
	 * The five float arguments are stored as given and are not read from the model. The model must
	 * already be posed when this is called, because the part values are read right away.
	 */
	public static PoseSnapshot capture(PlayerModel<NaoyaAfterimageEntity> model, float yBodyRot, float yHeadRot, float xRot, float limbSwing, float limbSwingAmount) {
		PoseSnapshot snap = new PoseSnapshot();
		snap.yBodyRot = yBodyRot;
		snap.yHeadRot = yHeadRot;
		snap.xRot = xRot;
		snap.limbSwing = limbSwing;
		snap.limbSwingAmount = limbSwingAmount;
		copy(snap.head, model.f_102808_);
		copy(snap.hat, model.f_102809_);
		copy(snap.body, model.f_102810_);
		copy(snap.jacket, model.f_103378_);
		copy(snap.rightArm, model.f_102811_);
		copy(snap.rightSleeve, model.f_103375_);
		copy(snap.leftArm, model.f_102812_);
		copy(snap.leftSleeve, model.f_103374_);
		copy(snap.rightLeg, model.f_102813_);
		copy(snap.rightPants, model.f_103377_);
		copy(snap.leftLeg, model.f_102814_);
		copy(snap.leftPants, model.f_103376_);
		return snap;
	}
	
	/**
	 * Indices 0–2 come from f_104203_, f_104204_ and f_104205_, and indices 3–5 from f_104200_,
	 * f_104201_ and f_104202_. apply reverses this exact mapping, so changing one side without the
	 * other would scramble parts.
	 */
	private static void copy(float[] target, ModelPart part) {
		target[0] = part.f_104203_;
		target[1] = part.f_104204_;
		target[2] = part.f_104205_;
		target[3] = part.f_104200_;
		target[4] = part.f_104201_;
		target[5] = part.f_104202_;
	}
	
	/**
	 * Overwrites all twelve parts on every call, so the model shows only this snapshot's pose
	 * until someone else writes to it.
	 */
	public void apply(PlayerModel<NaoyaAfterimageEntity> model) {
		apply(model.f_102808_, this.head);
		apply(model.f_102809_, this.hat);
		apply(model.f_102810_, this.body);
		apply(model.f_103378_, this.jacket);
		apply(model.f_102811_, this.rightArm);
		apply(model.f_103375_, this.rightSleeve);
		apply(model.f_102812_, this.leftArm);
		apply(model.f_103374_, this.leftSleeve);
		apply(model.f_102813_, this.rightLeg);
		apply(model.f_103377_, this.rightPants);
		apply(model.f_102814_, this.leftLeg);
		apply(model.f_103376_, this.leftPants);
	}
	
	private static void apply(ModelPart part, float[] rot) {
		part.f_104203_ = rot[0];
		part.f_104204_ = rot[1];
		part.f_104205_ = rot[2];
		part.f_104200_ = rot[3];
		part.f_104201_ = rot[4];
		part.f_104202_ = rot[5];
	}
	
	public float getYBodyRot() {
		return this.yBodyRot;
	}
	
	public float getYHeadRot() {
		return this.yHeadRot;
	}
	
	public float getXRot() {
		return this.xRot;
	}
	
	public float getLimbSwing() {
		return this.limbSwing;
	}
	
	public float getLimbSwingAmount() {
		return this.limbSwingAmount;
	}
}
