// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: the level members this mod calls through it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

import java.util.List;
import java.util.function.Predicate;

public interface LevelAccessor {
    BlockState m_8055_(BlockPos pos); // getBlockState

    boolean m_7731_(BlockPos pos, BlockState state, int flags); // setBlock

    boolean m_46961_(BlockPos pos, boolean drop); // destroyBlock

    boolean m_7471_(BlockPos pos, boolean moving); // removeBlock

    boolean m_46859_(BlockPos pos); // isEmptyBlock

    boolean m_46749_(BlockPos pos); // isLoaded

    boolean m_5776_(); // isClientSide

    MinecraftServer m_7654_(); // getServer

    LevelData m_6106_(); // getLevelData

    long m_8044_(); // dayTime

    RandomSource m_213780_(); // getRandom

    int m_141937_(); // getMinBuildHeight

    int m_151558_(); // getMaxBuildHeight

    boolean m_7967_(Entity entity); // addFreshEntity

    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter); // getEntities

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter); // getEntitiesOfClass

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { // getEntitiesOfClass
        return m_6443_(type, box, e -> true);
    }

    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch); // playSound

    void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz); // addParticle

    default net.minecraft.core.RegistryAccess m_9598_() { return net.minecraft.core.RegistryAccess.INSTANCE; } // registryAccess

    /** Marches the ray block by block (voxel traversal) and returns the first face hit, or a miss at the end point. */
    default net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext ctx) { // clip
        return ctx.march(this);
    }
}
