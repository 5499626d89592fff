package net.mcreator.jujutsufaith.item;

import net.mcreator.jujutsufaith.procedures.DaburaSealEatenProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dabura Seal, registered as jujutsufaith:dabura_seal and shown in the jujutsufaith tab. It is
 * eaten; finishing eating it runs DaburaSealEatenProcedure.
 */
public class DaburaSealItem extends Item {
	public DaburaSealItem() {
		super(new Item.Properties().m_41487_(64).m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F).m_38765_().m_38767_()));
	}

	@Override
	public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
		// The base finish-eating step runs first, and the stack it returns is passed back
		// unchanged.
		ItemStack retval = super.m_5922_(itemstack, world, entity);
		// The procedure gets the eater's own position and the eater as its entity.
		DaburaSealEatenProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
		return retval;
	}
}
