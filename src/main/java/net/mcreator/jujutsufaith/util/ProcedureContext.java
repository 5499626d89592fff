package net.mcreator.jujutsufaith.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Procedure context object for immutable context propagation.
 * 
 * Includes ServerLevel for direct server-side operations alongside
 * the world accessor, position and executing entity.
 */
public class ProcedureContext {
	/**
	 * Fields are final, but the objects they refer to can still change; immutability covers only
	 * the references.
	 */
	public final ServerLevel serverLevel;
	public final LevelAccessor world;
	public final double x;
	public final double y;
	public final double z;
	public final LivingEntity entity;

	/**
	 * Constructor: Build ProcedureContext from event data.
	 * All fields are final to ensure immutability.
	 *
	 * @param serverLevel the server-side level
	 * @param world       the world accessor
	 * @param x           world X coordinate
	 * @param y           world Y coordinate
	 * @param z           world Z coordinate
	 * @param entity      the LivingEntity executing the procedure
	 */
	public ProcedureContext(ServerLevel serverLevel, LevelAccessor world, double x, double y, double z,
			LivingEntity entity) {
		// Values are stored as given, with no null checks.
		this.serverLevel = serverLevel;
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.entity = entity;
	}
}
