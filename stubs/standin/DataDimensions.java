// Stand-in for the game's loading of data-pack dimensions: one server level per data/<ns>/dimension/<path>.json on the class path.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class DataDimensions {
    /** Half the side of the square of surface laid for a flat generator, around block 0,0. */
    public static final int FLAT_SURFACE_RADIUS = 32;

    private DataDimensions() {
    }

    /**
     * Creates a level on the server for every dimension found in data (the overworld aside, which the server always has).
     * A "minecraft:flat" generator gets its top surface laid around 0,0, at min_y (of its dimension type, 0 if unknown)
     * plus the layers' total height, minus one.
     */
    public static void loadDimensions(MinecraftServer server) {
        for (Map.Entry<ResourceLocation, JsonObject> e : findDimensions().entrySet()) {
            ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.m_135785_(Registries.f_256858_, e.getKey());
            boolean existed = server.m_129880_(key) != null;
            ServerLevel level = server.addLevel(key);
            if (!existed) layFlatSurface(level, e.getValue());
        }
    }

    /** The dimension files on the class path, by id (data/ns/dimension/path.json -> ns:path). */
    public static Map<ResourceLocation, JsonObject> findDimensions() {
        Map<String, String> files = new LinkedHashMap<>(); // id -> resource path
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = DataDimensions.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) scan(roots.nextElement(), files);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            JsonObject json = read(loader, f.getValue());
            if (json != null) out.put(new ResourceLocation(f.getKey()), json);
        }
        return out;
    }

    private static void scan(URL root, Map<String, String> files) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path data;
            try {
                data = Paths.get(root.toURI());
            } catch (Exception e) {
                return;
            }
            try (var walk = Files.walk(data)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    Path rel = data.relativize(p);
                    add("data/" + rel.toString().replace(java.io.File.separatorChar, '/'), files);
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) add(entries.nextElement().getName(), files);
            }
        }
    }

    /** Keeps "data/ns/dimension/path.json" (path may have folders) as ns:path. */
    private static void add(String resource, Map<String, String> files) {
        String[] parts = resource.split("/", 4);
        if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension") && parts[3].endsWith(".json")) {
            String path = parts[3].substring(0, parts[3].length() - 5);
            files.putIfAbsent(parts[1] + ":" + path, resource);
        }
    }

    private static JsonObject read(ClassLoader loader, String resource) {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return null;
            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void layFlatSurface(ServerLevel level, JsonObject dimension) {
        JsonObject generator = dimension.has("generator") ? dimension.getAsJsonObject("generator") : null;
        if (generator == null || !"minecraft:flat".equals(string(generator, "type"))) return;
        JsonObject settings = generator.has("settings") ? generator.getAsJsonObject("settings") : new JsonObject();
        JsonArray layers = settings.has("layers") ? settings.getAsJsonArray("layers") : new JsonArray();
        int height = 0;
        List<String> blocks = new ArrayList<>();
        for (JsonElement layer : layers) {
            JsonObject l = layer.getAsJsonObject();
            height += l.has("height") ? l.get("height").getAsInt() : 1;
            blocks.add(string(l, "block"));
        }
        if (height == 0) return;
        // the top layer's block, else the highest layer's block that the stand-in registries know
        Block surface = null;
        net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(); // the vanilla blocks register when Blocks first loads
        for (int i = blocks.size() - 1; i >= 0 && surface == null; i--) {
            if (blocks.get(i) != null) surface = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(blocks.get(i)));
        }
        if (surface == null) return;
        int y = minY(dimension) + height - 1;
        // Only the top layer's block is laid, over a 65 by 65 square; the game builds every layer
        // across the whole dimension.
        for (int x = -FLAT_SURFACE_RADIUS; x <= FLAT_SURFACE_RADIUS; x++) {
            for (int z = -FLAT_SURFACE_RADIUS; z <= FLAT_SURFACE_RADIUS; z++) {
                level.m_7731_(new BlockPos(x, y, z), surface.m_49966_(), 3);
            }
        }
    }

    /** min_y of the dimension's type when the type is a data file on the class path; 0 otherwise. */
    private static int minY(JsonObject dimension) {
        String type = string(dimension, "type");
        if (type == null) return 0;
        ResourceLocation id = new ResourceLocation(type);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = DataDimensions.class.getClassLoader();
        JsonObject json = read(loader, "data/" + id.m_135827_() + "/dimension_type/" + id.m_135815_() + ".json");
        // A type with no file on the class path gives min_y 0 here; the game uses the registered
        // type's own min_y.
        return json != null && json.has("min_y") ? json.get("min_y").getAsInt() : 0;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }
}
