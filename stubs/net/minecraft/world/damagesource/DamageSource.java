// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a damage type with its causing and direct entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Entity m_7639_() { return causing; } // getEntity
    public Entity m_7640_() { return direct; } // getDirectEntity
    public String m_19385_() { return type.m_203334_().msgId(); } // getMsgId

    public boolean m_276093_(ResourceKey<DamageType> key) { // is(ResourceKey)
        return type instanceof Holder.Reference<DamageType> r && r.key().equals(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) { // is(TagKey): no damage-type tag data is loaded here, so no tag holds a type
        // In the game the type's own tags decide, so fire or fall damage answers true there.
        return false;
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
