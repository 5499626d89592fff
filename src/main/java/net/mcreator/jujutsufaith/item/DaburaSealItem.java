package net.mcreator.jujutsufaith.item;

import net.minecraft.world.item.Item;

/**
 * Dabura Seal, registered as jujutsufaith:dabura_seal and shown in the jujutsufaith tab.
 */
public class DaburaSealItem extends Item {
	public DaburaSealItem() {
		super(new Item.Properties().m_41487_(64));
	}
}
