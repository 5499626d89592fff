package net.mcreator.jujutsufaith.util;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Shared lookup for translating player curse-technique ids and catalog skill ranges
 * into Mahoraga-compatible technique identities.
 *
 * MahoragaCore keeps the reusable ledger/math layer low-cardinality:
 * one ItemStack tag plus one Adapt_&lt;TECHNIQUE&gt; double per technique.
 */
public final class MahoragaTechRegistry {

    /**
     * Immutable descriptor for a single technique.
     */
    public static final class TechniqueData {
        public final String name;
        public final String displayName;
        public final double curseTechniqueId;

        public TechniqueData(String name, String displayName, double curseTechniqueId) {
            this.name = name;
            this.displayName = displayName;
            this.curseTechniqueId = curseTechniqueId;
        }
    }

    // ── Known curse technique IDs (PlayerVariables.PlayerCurseTechnique) ──

    public static final double SUKUNA_CT_ID = 1.0;
    /**
     * Ids are compared as doubles against the capability value, so each must exactly equal the
     * stored number.
     */
    public static final double GOJO_CT_ID = 2.0;
    public static final double INUMAKI_CT_ID = 3.0;
    public static final double FUSHIGURO_CT_ID = 6.0;
    public static final double CHOSO_CT_ID = 10.0;
    public static final double MAHORAGA_CT_ID = 16.0;

    // ── Skill-range registry ──
    // Each entry: (rangeStart, technique)
    // A skill value s maps to technique T if T.rangeStart <= s < T.rangeStart + 100.

    private static final Map<Double, TechniqueData> BY_CT_ID = new HashMap<>();
    /**
     * Fixed room for 40 skill ranges. Register more starts than that and class init fails with an
     * index error.
     */
    private static final double[] SKILL_STARTS = new double[40];
    private static final TechniqueData[] SKILL_DATA = new TechniqueData[40];
    private static int SKILL_ENTRIES = 0;

    static {
        // Starts must be registered in ascending order, because fromSkill scans from the top down
        // and stops at the first start at or below the skill.
        register(new TechniqueData("SUKUNA", "Sukuna", SUKUNA_CT_ID), 100);
        register(new TechniqueData("LIMITLESS", "Limitless", GOJO_CT_ID), 200);
        register(new TechniqueData("CURSED_SPEECH", "Cursed Speech", INUMAKI_CT_ID), 300);
        register(new TechniqueData("DISASTER_FLAME", "Disaster Flame", 4.0), 400);

        register(new TechniqueData("COPY", "Copy", 5.0), 500);
        register(new TechniqueData("TEN_SHADOWS", "Ten Shadows", FUSHIGURO_CT_ID), 600);
        register(new TechniqueData("LIGHTNING", "Lightning", 7.0), 700);
        register(new TechniqueData("HORIZON", "Horizon of the Captivating Skandha", 8.0), 800);
        register(new TechniqueData("STAR_RAGE", "Star Rage", 9.0), 900);
        register(new TechniqueData("BLOOD_MANIPULATION", "Blood Manipulation", CHOSO_CT_ID), 1000);
        register(new TechniqueData("BIRD_MANIPULATION", "Bird Manipulation", 11.0), 1100);
        register(new TechniqueData("CURSED_ENERGY_DISCHARGE", "Cursed Energy Discharge", 12.0), 1200);
        register(new TechniqueData("RATIO", "Ratio Technique", 13.0), 1300);

        register(new TechniqueData("DISASTER_PLANTS", "Disaster Plants", 14.0), 1400);
        register(new TechniqueData("IDLE_TRANSFIGURATION", "Idle Transfiguration", 15.0), 1500);
        register(new TechniqueData("MAHORAGA", "Mahoraga", MAHORAGA_CT_ID), 1600);
        register(new TechniqueData("COMEDY", "Comedy", 17.0), 1700);
        register(new TechniqueData("CURSED_SPIRIT_MANIPULATION", "Cursed Spirit Manipulation", 18.0), 1800);
        register(new TechniqueData("PROJECTION_SORCERY", "Projection Sorcery", 19.0), 1900);

        // No start is registered at 2200, so skills from 2200 to 2299 resolve to null.
        register(new TechniqueData("NENBUTSU", "Nenbutsu", 40.0), 2000);
        register(new TechniqueData("BLOOD_RAGE", "Blood Rage", 41.0), 2100);
        register(new TechniqueData("DRAGON", "Dragon Technique", 43.0), 2300);
        register(new TechniqueData("CONTRACTUAL_RE_CREATION", "Contractual Re-Creation", 44.0), 2400);
        register(new TechniqueData("EXPLOSION", "Explosive", 45.0), 2500);
        register(new TechniqueData("CURSED_PALM", "Cursed Palm", 46.0), 2600);
        register(new TechniqueData("CRYSTAL_CURSE", "Crystal Curse", 47.0), 2700);

        // Skills from 2800 to 3499 fall into a gap and resolve to null.
        register(new TechniqueData("JUNPE", "Cursed Spirit Body", 35.0), 3500);
        register(new TechniqueData("NISHIMIYA", "Herbivorous", 36.0), 3600);
        register(new TechniqueData("DHRUV", "Dhruv's Technique", 37.0), 3700);
        register(new TechniqueData("THIN_ICE_BREAKER", "Thin Ice Breaker", 38.0), 3800);

        register(new TechniqueData("CONSTRUCTION", "Construction", 39.0), 3900);
    }

    private MahoragaTechRegistry() {
    }

    private static void register(TechniqueData data, double... skillStarts) {
        // If a curse-technique id is registered twice, the later entry replaces the earlier one in
        // BY_CT_ID, while both keep their skill ranges.
        BY_CT_ID.put(data.curseTechniqueId, data);
        for (double start : skillStarts) {
            SKILL_STARTS[SKILL_ENTRIES] = start;
            SKILL_DATA[SKILL_ENTRIES] = data;
            SKILL_ENTRIES++;
        }
    }

    // ── Lookups ──

    /** Look up a technique by its curse-technique id. */
    public static TechniqueData fromCurseTechniqueId(double id) {
        // Returns null for unregistered ids, including the -1 the capability readers return on
        // failure.
        return BY_CT_ID.get(id);
    }

    /**
     * Look up a technique by skill value.
     * Returns null if the skill does not match any registered range.
     */
    public static TechniqueData fromSkill(double skill) {
        // Zero, the value a missing skill key reads as, and negatives never match.
        if (skill <= 0) {
            return null;
        }
        // Scan from the highest range start down to the lowest; the first start
        // not above the skill is the only candidate.
        for (int i = SKILL_ENTRIES - 1; i >= 0; i--) {
            if (skill >= SKILL_STARTS[i]) {
                // Within range? (each technique gets a 100-skill block)
                if (skill < SKILL_STARTS[i] + 100) {
                    // Example: skill 1650 reaches start 1600 first, and 1650 < 1700, so it
                    // resolves to MAHORAGA.
                    return SKILL_DATA[i];
                }
                // If we're not within range but hit a lower-bound, no match is possible
                // for ANY entry at this or lower cursor position (sorted highest → lowest).
                return null;
            }
        }
        return null;
    }

    /**
     * Read the primary curse technique id from an entity's PlayerVariables capability.
     * Returns -1 if the entity is null or the lookup fails.
     */
    public static double getCurseTechniqueId(Entity entity) {
        if (entity == null) {
            return -1;
        }
        try {
            LazyOptional<JujutsucraftModVariables.PlayerVariables> cap =
                    entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null);
            // A missing capability falls back to default PlayerVariables through orElse, so
            // non-players read the default technique value, not -1.
            if (cap == null) {
                return -1;
            }
            JujutsucraftModVariables.PlayerVariables vars = cap.orElse(new JujutsucraftModVariables.PlayerVariables());
            return vars.PlayerCurseTechnique;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Read the SECOND curse technique id from an entity.
     * Returns -1 if the entity is null or the lookup fails.
     */
    public static double getSecondCurseTechniqueId(Entity entity) {
        if (entity == null) {
            return -1;
        }
        try {
            LazyOptional<JujutsucraftModVariables.PlayerVariables> cap =
                    entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null);
            if (cap == null) {
                return -1;
            }
            // Same fallback as getCurseTechniqueId, but reads the second technique slot.
            JujutsucraftModVariables.PlayerVariables vars = cap.orElse(new JujutsucraftModVariables.PlayerVariables());
            return vars.PlayerCurseTechnique2;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Resolve the best TechniqueData for any Entity.
     * Resolution order:
     * 1. PlayerVariables.PlayerCurseTechnique (player capability)
     * 2. PlayerVariables.PlayerCurseTechnique2
     * 3. skill NBT key → registry lookup
     * Returns null if no technique can be determined.
     */
    public static TechniqueData forEntity(Entity entity) {
        if (entity == null) {
            return null;
        }

        // Primary: CT id capability
        TechniqueData data = fromCurseTechniqueId(getCurseTechniqueId(entity));
        if (data != null) {
            return data;
        }

        // Secondary: second CT id
        data = fromCurseTechniqueId(getSecondCurseTechniqueId(entity));
        if (data != null) {
            return data;
        }

        // Tertiary: skill value
        double skill = entity.getPersistentData().m_128459_("skill");
        return fromSkill(skill);
    }

    /**
     * Returns true if the entity can use Mahoraga based on technique or skill.
     */
    public static boolean isMahoragaUser(Entity entity) {
        if (entity == null) {
            return false;
        }

        // Check capability-based CT id
        if (getCurseTechniqueId(entity) == MAHORAGA_CT_ID) {
            return true;
        }

        // Check second technique
        if (getSecondCurseTechniqueId(entity) == MAHORAGA_CT_ID) {
            return true;
        }

        // Check skill range (Mahoraga maps to 1600–1699)
        TechniqueData data = fromSkill(entity.getPersistentData().m_128459_("skill"));
        return data != null && data.curseTechniqueId == MAHORAGA_CT_ID;
    }
}
