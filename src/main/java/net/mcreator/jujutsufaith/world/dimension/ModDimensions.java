/*
 * Declares constant keys naming five boss-arena dimensions under the jujutsufaith namespace, with
 * one key for each arena's level and one for its dimension type. Each key is built once, when the
 * class is initialised, from a registry reference and a ResourceLocation. Other code can compare
 * against these constants or look dimensions up by them instead of rebuilding locations from
 * strings.
 */
package net.mcreator.jujutsufaith.world.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ModDimensions {
    /**
     * All level keys use Registries.f_256858_, and each arena path appears once among them.
     */
    public static final ResourceKey<Level> BOSS_ARENA_SUKUNA_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("jujutsufaith", "boss_arena_sukuna")
    );
    public static final ResourceKey<Level> BOSS_ARENA_GOJO_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("jujutsufaith", "boss_arena_gojo")
    );
    public static final ResourceKey<Level> BOSS_ARENA_JOGO_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("jujutsufaith", "boss_arena_jogo")
    );
    public static final ResourceKey<Level> BOSS_ARENA_DAGON_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("jujutsufaith", "boss_arena_dagon")
    );
    public static final ResourceKey<Level> BOSS_ARENA_MAHITO_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("jujutsufaith", "boss_arena_mahito")
    );
    /**
     * Type keys reuse the level keys' five paths but use Registries.f_256787_, so a type key and a
     * level key with the same path stay distinct; renaming one path without its partner breaks the
     * matching names.
     */
    public static final ResourceKey<DimensionType> BOSS_ARENA_SUKUNA_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("jujutsufaith", "boss_arena_sukuna")
    );
    public static final ResourceKey<DimensionType> BOSS_ARENA_GOJO_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("jujutsufaith", "boss_arena_gojo")
    );
    public static final ResourceKey<DimensionType> BOSS_ARENA_JOGO_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("jujutsufaith", "boss_arena_jogo")
    );
    public static final ResourceKey<DimensionType> BOSS_ARENA_DAGON_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("jujutsufaith", "boss_arena_dagon")
    );
    public static final ResourceKey<DimensionType> BOSS_ARENA_MAHITO_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("jujutsufaith", "boss_arena_mahito")
    );
}
