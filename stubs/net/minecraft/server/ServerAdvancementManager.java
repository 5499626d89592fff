// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: advancements loaded from the data/<ns>/advancements
// JSON files on the class path.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new LinkedHashMap<>();
    private boolean scanned;

    public synchronized Advancement m_136041_(ResourceLocation id) { // getAdvancement
        // The game holds every advancement loaded at reload; this stub reads one JSON file on
        // first request and caches a missing one as null.
        if (loaded.containsKey(id)) return loaded.get(id);
        Advancement a = load(id);
        loaded.put(id, a);
        return a;
    }

    private static Advancement load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Advancement(id, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized Collection<Advancement> m_136028_() { // getAllAdvancements
        if (!scanned) {
            scanned = true;
            try {
                Enumeration<URL> roots = ServerAdvancementManager.class.getClassLoader().getResources("data");
                while (roots.hasMoreElements()) scan(roots.nextElement());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        List<Advancement> out = new ArrayList<>();
        for (Advancement a : loaded.values()) if (a != null) out.add(a);
        return out;
    }

    private void scan(URL root) throws IOException {
        // Roots inside jars are skipped, so the list holds only advancements from directories or
        // ones already fetched by id.
        if (!"file".equals(root.getProtocol())) return;
        Path data;
        try {
            data = Paths.get(root.toURI());
        } catch (Exception e) {
            return;
        }
        try (var files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path rel = data.relativize(p);
                if (rel.getNameCount() >= 3 && rel.getName(1).toString().equals("advancements") && p.toString().endsWith(".json")) {
                    String ns = rel.getName(0).toString();
                    String sub = rel.subpath(2, rel.getNameCount()).toString().replace(File.separatorChar, '/');
                    m_136041_(new ResourceLocation(ns, sub.substring(0, sub.length() - 5)));
                }
            }
        }
    }
}
