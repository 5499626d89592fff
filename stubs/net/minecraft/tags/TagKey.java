// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag; its members are read, as a data pack gives them, from
// every data/<namespace>/tags/<registry>s/<path>.json on the class path ("values": registry ids).
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike the game, which binds tag members when data packs load, this stub reads a tag's JSON on
 * its first contains call and caches it from then on.
 */
public record TagKey<T>(String registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> LOADED = new ConcurrentHashMap<>();

    public static <T> TagKey<T> m_203882_(String registry, ResourceLocation location) { // create
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> m_203882_(net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) { // create
        return new TagKey<>(registry.m_135782_().m_135815_(), location);
    }

    /** Whether the value's registry id is listed in this tag's data. */
    public boolean contains(Object value) {
        ResourceLocation id = ForgeRegistries.<Object>byName(new ResourceLocation("minecraft", registry)).getKey(value);
        return id != null && LOADED.computeIfAbsent(this, TagKey::load).contains(id);
    }

    private static Set<ResourceLocation> load(TagKey<?> tag) {
        Set<ResourceLocation> ids = new HashSet<>();
        String path = "data/" + tag.location.m_135827_() + "/tags/" + tag.registry + "s/" + tag.location.m_135815_() + ".json";
        try {
            Enumeration<URL> files = TagKey.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (InputStreamReader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonArray values = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values");
                    // Every matching file's values are merged together, and a replace flag is
                    // ignored.
                    if (values != null) values.forEach(v -> ids.add(new ResourceLocation(v.getAsString())));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read tag " + path, e);
        }
        return ids;
    }
}
