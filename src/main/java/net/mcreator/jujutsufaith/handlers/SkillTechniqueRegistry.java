package net.mcreator.jujutsufaith.handlers;

import java.util.HashMap;
import java.util.Map;

/**
 * ══════════════════════════════════════════════════════════════════
 *  SKILL TECHNIQUE REGISTRY
 * ══════════════════════════════════════════════════════════════════
 *
 *  Maps technique IDs to a base skill offset and their known skill values
 *  with display names.
 *
 *  TechNum=2,9 (Disaster Flames, Jogo)       base=400
 *  TechNum=4   (Cleave/Dismantle, Sukuna)    base=100
 *  TechNum=38  (Sky Manipulation, Uro)       base=3800
 *  ──────────────────────────────────────────────────────────────────
 */
public class SkillTechniqueRegistry {

    // ── Base offsets ──────────────────────────────────────────────────
    // Base skill offset per technique ID
    private static final Map<Integer, Integer> TECHNIQUE_BASE_OFFSET = new HashMap<>();

    // ── Known skills per technique ID ─────────────────────────────────
    private static final Map<Integer, SkillEntry[]> TECHNIQUE_SKILLS = new HashMap<>();

    /**
     * A skill value is the technique's base offset plus a small index. For example, 105 is base
     * 100 plus 5.
     */
    public record SkillEntry(int skillValue, String displayName) {}

    static {
        // ─── Sukuna (Cleave/Dismantle) ────────────────────────────────
        int SUKUNA_ID = 4;
        TECHNIQUE_BASE_OFFSET.put(SUKUNA_ID, 100);
        TECHNIQUE_SKILLS.put(SUKUNA_ID, new SkillEntry[]{
            new SkillEntry(105, "Dismantle"),
            new SkillEntry(106, "Cleave"),
            new SkillEntry(107, "Open"),
            new SkillEntry(111, "Sukuna Combo 1"),
            new SkillEntry(112, "Sukuna Combo 2"),
            new SkillEntry(113, "Sukuna Combo 3"),
            new SkillEntry(120, "Malevolent Shrine"),
        });

        // ─── Jogo (Disaster Flames), technique IDs 2 and 9 ────────────
        SkillEntry[] JOGO_SKILLS = {
            new SkillEntry(405, "Flame Arrow"),
            new SkillEntry(406, "Flame Wave"),
            new SkillEntry(407, "Ember Insects"),
            new SkillEntry(408, "Flame Burst"),
            new SkillEntry(409, "Flame Pillar"),
            new SkillEntry(415, "Maximum: Meteor"),
            new SkillEntry(420, "Coffin of the Iron Mountain"),
        };
        TECHNIQUE_BASE_OFFSET.put(2, 400);
        TECHNIQUE_SKILLS.put(2, JOGO_SKILLS);
        // IDs 2 and 9 share one array and one base, so both resolve to the same skills and names.
        TECHNIQUE_BASE_OFFSET.put(9, 400);
        TECHNIQUE_SKILLS.put(9, JOGO_SKILLS);

        // ─── Uro (Sky Manipulation) ───────────────────────────────────
        SkillEntry[] URO_SKILLS = {
            new SkillEntry(3810, "Thin Ice Breaker"),
            new SkillEntry(3815, "Ice Speed Breaker"),
            new SkillEntry(3816, "Ice Jump Breaker"),
            new SkillEntry(3817, "Attack 4 With Crack"),
            new SkillEntry(3819, "Great Sky Pull"),
            new SkillEntry(3820, "Domain Expansion"),
        };
        TECHNIQUE_BASE_OFFSET.put(38, 3800);
        TECHNIQUE_SKILLS.put(38, URO_SKILLS);
    }

    // ── Public API ────────────────────────────────────────────────────

    /** Returns true if skillValue belongs to the given techniqueId. */
    public static boolean skillBelongsToTechnique(int skillValue, int techniqueId) {
        SkillEntry[] skills = TECHNIQUE_SKILLS.get(techniqueId);
        if (skills == null) return false;
        // A linear scan is used; each array holds only a handful of entries.
        for (SkillEntry s : skills) if (s.skillValue() == skillValue) return true;
        return false;
    }

    /** Returns all known skills for a technique ID. */
    public static SkillEntry[] getSkillsForTechnique(int techniqueId) {
        // An unknown technique gets an empty array, never null, so callers can loop over it
        // without a check.
        return TECHNIQUE_SKILLS.getOrDefault(techniqueId, new SkillEntry[0]);
    }

    /** Returns all registered technique IDs */
    public static int[] getAllRegisteredTechniqueIds() {
        // The map is a HashMap, so the order of the returned IDs is not guaranteed.
        return TECHNIQUE_SKILLS.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    /** Returns the base offset for a technique's skill range, or -1 if unknown */
    public static int getBaseOffset(int techniqueId) {
        // -1 marks an unknown technique, because every registered base is positive.
        return TECHNIQUE_BASE_OFFSET.getOrDefault(techniqueId, -1);
    }

    /** Returns a human-readable name for a technique ID */
    public static String getTechniqueName(int techniqueId) {
        // The names here are hardcoded apart from the maps. A newly registered ID gets the generic
        // fallback until a case is added.
        return switch (techniqueId) {
            case 2, 9   -> "Disaster Flames (Jogo)";
            case 4      -> "Cleave/Dismantle (Sukuna)";
            case 38     -> "Sky Manipulation (Uro)";
            default     -> "Technique #" + techniqueId;
        };
    }

    /** Returns a human-readable skill name */
    public static String getSkillName(int skillValue, int techniqueId) {
        for (SkillEntry s : getSkillsForTechnique(techniqueId)) {
            if (s.skillValue() == skillValue) return s.displayName();
        }
        // The fallback is used for an unknown technique as well as for an unknown skill.
        return "Skill " + skillValue;
    }
}
