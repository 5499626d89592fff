// Stand-in for Minecraft's net.minecraft.world.level.Level: only the members this mod calls. Keeps its entities and
// blocks (air unless set), game rules, side, dimension, clocks; sounds and particles are the client's and do nothing here.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import java.util.*;
import java.util.function.Predicate;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("overworld")); // OVERWORLD
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("the_nether")); // NETHER
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("the_end")); // END

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new HashMap<>();
    private final LevelData levelData = new LevelData();
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public boolean m_5776_() { return clientSide; } // isClientSide
    public RandomSource m_213780_() { return f_46441_; } // getRandom
    public LevelData m_6106_() { return levelData; } // getLevelData
    public long m_46467_() { return levelData.m_6793_(); } // getGameTime
    public long m_46468_() { return levelData.m_6792_(); } // getDayTime
    public long m_8044_() { return levelData.m_6792_(); } // dayTime
    public DamageSources m_269111_() { return damageSources; } // damageSources

    public <T> net.minecraft.core.HolderGetter<T> m_246945_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> registry) { // holderLookup
        return new net.minecraft.core.HolderGetter<>(registry.m_135782_());
    }
    /**
     * These limits are the same for every dimension here, while the game reads them from the
     * dimension type, so the Nether's limits run from 0 to 256.
     */
    public int m_141937_() { return -64; } // getMinBuildHeight
    public int m_151558_() { return 320; } // getMaxBuildHeight
    public abstract GameRules m_46469_(); // getGameRules

    public BlockState m_8055_(BlockPos pos) { // getBlockState
        BlockState s = blocks.get(pos.m_7949_());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    /**
     * The heightmap type is ignored, so any non-air block counts, while each heightmap type in the
     * game counts only the blocks its rule accepts.
     */
    public int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) { // getHeight: y just above the column's top block
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState s = m_8055_(new BlockPos(x, y, z));
            if (!s.m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_7949_()); } // getBlockEntity

    public void m_151523_(net.minecraft.world.level.block.entity.BlockEntity be) { blockEntities.put(be.m_58899_(), be); } // setBlockEntity

    /**
     * The flags are ignored and no neighbours or clients are told of the change; it returns true
     * even for an unchanged state or a position outside the build height, where the game returns
     * false.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        if (m_8055_(pos).m_60734_() != state.m_60734_()) blockEntities.remove(pos.m_7949_()); // a replaced block loses its block entity
        if (state.m_60795_()) blocks.remove(pos.m_7949_());
        else blocks.put(pos.m_7949_(), state);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { // setBlockAndUpdate
        return m_7731_(pos, state, 3);
    }

    /**
     * The drop flag is ignored, so nothing drops and no break event fires, unlike the game.
     */
    public boolean m_46961_(BlockPos pos, boolean drop) { // destroyBlock
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * This always leaves air, while the game leaves the block of the position's fluid, such as
     * water in a waterlogged block.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { // removeBlock
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); } // isEmptyBlock
    /**
     * This always returns true here, while the game checks the build height and whether the chunk
     * is loaded.
     */
    public boolean m_46749_(BlockPos pos) { return true; } // isLoaded

    public boolean m_7967_(Entity entity) { // addFreshEntity
        if (entity.m_213877_()) return false;
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    public Player m_45930_(Entity near, double range) { // getNearestPlayer
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : entities) {
            if (!(e instanceof Player p) || p.m_213877_() || p.m_5833_()) continue;
            double d = p.m_20280_(near);
            if ((range < 0 || d < range * range) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /**
     * Fire is ignored, so no fire is placed, unlike the game.
     */
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) { // explode
        return m_254849_(source, x, y, z, radius, interaction);
    }

    /**
     * Any interaction other than NONE breaks blocks here; in the game, MOB breaks blocks only
     * while doMobGriefing is on.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) { // explode
        Explosion ex = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        ex.run();
        return ex;
    }

    public Entity m_6815_(int id) { // getEntity
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { // getEntities
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> m_45933_(Entity except, AABB box) { // getEntities
        return m_6249_(except, box, e -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<? extends Player> m_6907_() { // players
        List<Player> out = new java.util.ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** Every entity in the level, removed ones dropped. */
    public List<Entity> allEntities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { // playLocalSound
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { // addParticle
    }

    public void m_46796_(int type, BlockPos pos, int data) { // levelEvent
    }

    /** Removes entities that are gone and ticks the rest, as the game's entity ticking does. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) continue;
            e.f_19797_++; // the level ages each entity before its tick, so a cancelled tick still ages it
            e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }
}
