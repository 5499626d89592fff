/*
 * Spawns a gravity-free mob whose per-tick behaviour is delegated to GravityWellCoreTickProcedure,
 * with attribute defaults supplied by createAttributes.
 */
package net.mcreator.jujutsufaith.entity;

import net.mcreator.jujutsufaith.procedures.GravityWellCoreTickProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The floating core of Gojo's Gravity Well, spawned by GravityWellActivateProcedure. It has no AI
 * and no gravity.
 */
public class GravityWellCoreEntity extends Mob {

	public GravityWellCoreEntity(EntityType<? extends GravityWellCoreEntity> type, Level world) {
		super(type, world);
		this.m_20242_(true);
		this.m_21557_(true);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The procedure runs only on the logical server; the client copy just mirrors the results.
		if (!this.m_9236_().m_5776_())
			GravityWellCoreTickProcedure.execute(this.m_9236_(), this);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Starts from the base Mob attributes and overrides two: 1000.0 and 0.0.
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 1000.0).m_22268_(Attributes.f_22279_, 0.0);
	}
}
