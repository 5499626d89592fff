/*
 * Moves an entity to a fixed block position, raised to the first free spot above it. Forge's
 * getPortalInfo receives the destination level, finds the spot through findSafeSpawnPosition and
 * centres the entity on that block.
 */
package net.mcreator.jujutsufaith.world.teleporter;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

public class BossArenaTeleporter implements ITeleporter {
    private final ServerLevel destination;
    private final BlockPos targetPos;

    public BossArenaTeleporter(ServerLevel destination, BlockPos targetPos) {
        this.destination = destination;
        this.targetPos = targetPos;
    }

    @Nullable
    @Override
    public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        BlockPos safe = findSafeSpawnPosition(targetPos, destWorld);
        // Adding 0.5 to x and z centres the entity on the block, so block (10, 64, -3) becomes
        // (10.5, 64.0, -2.5).
        Vec3 pos = new Vec3(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
        return new PortalInfo(pos, Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
    }

    // Scans up to 10 blocks upward for a loaded spot with two non-solid blocks; falls back to the origin.
    private BlockPos findSafeSpawnPosition(BlockPos origin, ServerLevel world) {
        // The bounds are inclusive, so eleven heights are checked; an origin at y 64 tests 64
        // through 74.
        for (int y = origin.m_123342_(); y <= origin.m_123342_() + 10; y++) {
            BlockPos check = new BlockPos(origin.m_123341_(), y, origin.m_123343_());
            if (world.m_46749_(check) &&
                    !world.m_8055_(check).m_280296_() &&
                    !world.m_8055_(check.m_7494_()).m_280296_()) {
                return check;
            }
        }
        return origin;
    }

    @Override
    public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
        // Returning false tells Forge to skip the portal sound.
        return false;
    }
}
