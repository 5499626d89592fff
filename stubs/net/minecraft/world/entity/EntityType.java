// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a factory with a size, registered by id.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.function.BiFunction;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = new Builder<net.minecraft.world.entity.player.Player>(null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player"); // PLAYER

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("player"), f_20532_);
    }

    /**
     * Built with no factory and never registered, so m_20615_ gives null and the registry key is
     * null, unlike Minecraft, whose item type creates entities and is registered.
     */
    public static final EntityType<Entity> f_20461_ = new Builder<Entity>(null, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item"); // ITEM
    // Water creatures that Dagon's domain summons: the mod only spawns them, so each is a plain mob of its own type.
    public static final EntityType<PathfinderMob> f_20455_ = waterCreature(0.5F, 0.3F, "f_20455_"); // a water creature type
    public static final EntityType<PathfinderMob> f_20480_ = waterCreature(0.8F, 0.8F, "f_20480_"); // a water creature type
    public static final EntityType<PathfinderMob> f_20556_ = waterCreature(0.85F, 0.85F, "f_20556_"); // a water creature type
    public static final EntityType<PathfinderMob> f_20489_ = waterCreature(0.7F, 0.7F, "f_20489_"); // a water creature type

    private static EntityType<PathfinderMob> waterCreature(float w, float h, String name) {
        EntityType<PathfinderMob> type = new Builder<PathfinderMob>((t, l) -> new PathfinderMob(t, l) { }, MobCategory.WATER_CREATURE).m_20699_(w, h).m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(name), type); // every type has its id, as the host's registry gives it
        return type;
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String name;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public float m_20678_() { return width; } // getWidth
    public float m_20679_() { return height; } // getHeight
    public MobCategory m_20674_() { return category; } // getCategory

    /**
     * Gives a literal of the id path, such as "player", unlike Minecraft, which gives a
     * translatable text of the description id.
     */
    public Component m_20676_() { // getDescription
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return Component.m_237113_(id != null ? id.m_135815_() : name);
    }

    public boolean m_204039_(net.minecraft.tags.TagKey<EntityType<?>> tag) { return tag.contains(this); } // is(TagKey)

    public T m_20615_(Level level) { // create
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /**
     * Unlike Minecraft, yaw is fixed at 0, the reason is ignored and a mob gets no finalizeSpawn
     * before it is added.
     */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) { // spawn
        T e = m_20615_(level);
        if (e == null) return null;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        return level.m_7967_(e) ? e : null;
    }

    /**
     * Y rises by exactly 1 when offsetY is set and offsetYMore is ignored, unlike Minecraft, which
     * measures the offset against collisions.
     */
    public T m_262451_(ServerLevel level, net.minecraft.nbt.CompoundTag tag, java.util.function.Consumer<T> init, BlockPos pos, MobSpawnType reason, boolean offsetY, boolean offsetYMore) { // create (placed at pos, not yet added)
        T e = m_20615_(level);
        if (e == null) return null;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + (offsetY ? 1 : 0), pos.m_123343_() + 0.5, 0, 0);
        if (tag != null) e.getPersistentData().m_128391_(tag.m_128469_("ForgeData"));
        if (init != null) init.accept(e);
        return e;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id != null ? id.toString() : name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level); // create
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { // of
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float w, float h) { width = w; height = h; return this; } // sized
        public Builder<T> m_20702_(int range) { return this; } // clientTrackingRange
        public Builder<T> m_20717_(int interval) { return this; } // updateInterval
        public Builder<T> m_20719_() { return this; } // fireImmune
        public Builder<T> m_20698_() { return this; } // noSave
        public Builder<T> setShouldReceiveVelocityUpdates(boolean v) { return this; }
        public Builder<T> setTrackingRange(int range) { return this; }
        public Builder<T> setUpdateInterval(int interval) { return this; }
        public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> f) { return this; }

        public EntityType<T> m_20712_(String name) { // build
            return new EntityType<>(factory, category, width, height, name);
        }
    }
}
