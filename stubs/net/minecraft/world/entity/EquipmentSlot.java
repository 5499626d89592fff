// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND), OFFHAND(Type.HAND), FEET(Type.ARMOR), LEGS(Type.ARMOR), CHEST(Type.ARMOR), HEAD(Type.ARMOR);

    private final Type type;

    EquipmentSlot(Type type) {
        this.type = type;
    }

    public Type m_20743_() { return type; } // getType

    public static EquipmentSlot m_20744_(Type type, int index) { // byTypeAndIndex
        int i = 0;
        for (EquipmentSlot s : values()) {
            if (s.type == type && i++ == index) return s;
        }
        throw new IllegalArgumentException("Invalid slot '" + type + "': " + index);
    }

    public enum Type { HAND, ARMOR }
}
