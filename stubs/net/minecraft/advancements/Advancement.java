// Stand-in for Minecraft's net.minecraft.advancements.Advancement: an id and its criteria (name -> trigger id and conditions).
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public class Advancement {
    private final ResourceLocation id;
    private final Map<String, String> triggers = new LinkedHashMap<>();
    private final Map<String, JsonObject> conditions = new LinkedHashMap<>();

    public Advancement(ResourceLocation id, JsonObject json) {
        this.id = id;
        JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
        for (String name : criteria.keySet()) {
            JsonObject c = criteria.getAsJsonObject(name);
            // A criterion with no trigger gets minecraft:impossible here; Minecraft rejects that
            // JSON.
            triggers.put(name, c.has("trigger") ? c.get("trigger").getAsString() : "minecraft:impossible");
            conditions.put(name, c.has("conditions") ? c.getAsJsonObject("conditions") : new JsonObject());
        }
    }

    public ResourceLocation m_138327_() { return id; } // getId

    /**
     * Minecraft maps names to Criterion objects, not trigger id strings.
     */
    public Map<String, String> m_138325_() { return java.util.Collections.unmodifiableMap(triggers); } // getCriteria (name -> trigger id)

    public Map<String, String> criterionTriggers() {
        return triggers;
    }

    public JsonObject criterionConditions(String name) {
        return conditions.get(name);
    }

    @Override
    public String toString() {
        return "Advancement{" + id + "}";
    }
}
