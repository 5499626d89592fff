package net.mcreator.jujutsufaith.procedures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ganesha's world forge: over the 120 explosion ticks of GaneshaMainProcedure it carves a bowl
 * into the ground around ganesha_x/y/z and heaps the dug-out material on the rim, one ring per
 * tick from the centre outwards. Every block it changes is recorded once (its first state), per
 * caster, so restoreAll puts each block back exactly as it was.
 */
public class GaneshaWorldForge {

    private static final double MAX_RADIUS = 16.0; // final bowl radius in blocks
    private static final int MAX_DEPTH = 6; // depth at the centre
    private static final int RIM_HEIGHT = 2; // blocks heaped on the rim
    private static final double STAGES = 120.0; // explosion ticks the forge runs over

    // caster -> (position -> original state), in the order the blocks were first changed
    private static final Map<UUID, LinkedHashMap<BlockPos, BlockState>> CHANGED = new HashMap<>();
    // caster -> centre fixed on the first stage, so that the aim moving later does not shift the bowl
    private static final Map<UUID, BlockPos> CENTERS = new HashMap<>();

    public static void execute(ServerLevel world, Entity entity, double stage) {
        // Stages below 1 do nothing; stage 1 always fixes a new centre.
        if (world == null || entity == null || stage < 1)
            return;
        UUID id = entity.m_20148_();
        BlockPos center = CENTERS.get(id);
        // Stage 1 re-reads the centre even if one is stored, so a new cast never reuses an old
        // centre.
        if (center == null || stage <= 1) {
            center = BlockPos.m_274561_(entity.getPersistentData().m_128459_("ganesha_x"),
                    entity.getPersistentData().m_128459_("ganesha_y"), entity.getPersistentData().m_128459_("ganesha_z"));
            CENTERS.put(id, center);
        }
        // The ring handled this stage: radii (inner, outer]; stage 1 also takes the centre column.
        double outer = MAX_RADIUS * Math.min(stage, STAGES) / STAGES;
        // Inner −1 lets d = 0, the centre column, pass the d <= inner test on stage 1.
        double inner = stage <= 1 ? -1.0 : MAX_RADIUS * (Math.min(stage, STAGES) - 1) / STAGES;
        int r = (int) Math.ceil(outer);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d <= inner || d > outer)
                    continue;
                forgeColumn(world, id, center.m_123341_() + dx, center.m_123342_(), center.m_123343_() + dz, d);
            }
        }
    }

    private static void forgeColumn(ServerLevel world, UUID id, int x, int cy, int z, double d) {
        // The surface: the highest non-air block from a few blocks above the centre down to the
        // bowl's depth below it.
        int top = cy + RIM_HEIGHT + 4;
        // The scan covers cy + 6 down to cy − 14, 21 blocks. A column that is all air there is
        // skipped.
        int bottom = cy - MAX_DEPTH - 8;
        int surface = Integer.MIN_VALUE;
        for (int y = top; y >= bottom; y--) {
            if (!world.m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                surface = y;
                break;
            }
        }
        if (surface == Integer.MIN_VALUE)
            return; // nothing to reshape in this column
        BlockState surfaceState = world.m_8055_(new BlockPos(x, surface, z));
        double t = d / MAX_RADIUS;
        // Carve the bowl inside 85% of the radius: the top "depth" blocks of the column become air.
        int depth = t < 0.85 ? (int) Math.round(MAX_DEPTH * (1.0 - t * t)) : 0;
        for (int i = 0; i < depth; i++) {
            BlockPos pos = new BlockPos(x, surface - i, z);
            BlockState state = world.m_8055_(pos);
            if (state.m_60795_() || state.m_60800_(world, pos) < 0)
                continue; // air or unbreakable
            set(world, id, pos, Blocks.f_50016_.m_49966_());
        }
        // Heap the rim: the outer 15% of the radius is raised with the column's own surface block.
        if (t >= 0.85 && surfaceState.m_60800_(world, new BlockPos(x, surface, z)) >= 0) {
            for (int i = 1; i <= RIM_HEIGHT; i++) {
                BlockPos pos = new BlockPos(x, surface + i, z);
                if (world.m_8055_(pos).m_60795_())
                    set(world, id, pos, surfaceState);
            }
        }
    }

    private static void set(ServerLevel world, UUID id, BlockPos pos, BlockState state) {
        // The original is read before the block is set. putIfAbsent keeps the first state, so a
        // block changed twice is restored to what stood there before the forge.
        CHANGED.computeIfAbsent(id, k -> new LinkedHashMap<>()).putIfAbsent(pos.m_7949_(), world.m_8055_(pos));
        // Flag 3 updates neighbours and sends the change to clients.
        world.m_7731_(pos, state, 3);
    }

    /** Puts back every block this caster's forge changed, newest first, and forgets them. */
    public static void restoreAll(ServerLevel world, Entity entity) {
        if (world == null || entity == null)
            return;
        UUID id = entity.m_20148_();
        // The centre is dropped even when nothing was changed, so the next cast starts clean.
        CENTERS.remove(id);
        LinkedHashMap<BlockPos, BlockState> changed = CHANGED.remove(id);
        if (changed == null)
            return;
        List<Map.Entry<BlockPos, BlockState>> entries = new ArrayList<>(changed.entrySet());
        // Newest first, so later changes are undone before the earlier ones beneath them.
        for (int i = entries.size() - 1; i >= 0; i--) {
            world.m_7731_(entries.get(i).getKey(), entries.get(i).getValue(), 3);
        }
    }

    /** How many blocks the caster's forge has changed and not yet restored. */
    public static int changedCount(Entity entity) {
        LinkedHashMap<BlockPos, BlockState> changed = entity == null ? null : CHANGED.get(entity.m_20148_());
        return changed == null ? 0 : changed.size();
    }
}
