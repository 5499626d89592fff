/*
 * Spawns and removes Velthoric cloth bodies through reflection, and builds a grid of
 * BlockPhysicsEntity terrain patches as an alternative sheet. isVelthoricLoaded probes for the
 * physics-world class. spawnCloth resolves the physics world for the level's dimension, builds a
 * transform and asks that world's body manager to create a CLOTH body configured by a callback.
 * removeCloth reverses this by finding the body's physics world and calling a remove-style method
 * on its manager. Failures are printed and turned into null or a silent return rather than thrown.
 * spawnEmbeddedFabric needs no Velthoric and tags each gathered patch with its grid position,
 * owner and hand anchor.
 */
package net.mcreator.jujutsufaith.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.mcreator.jujutsufaith.entity.BlockPhysicsEntity;
import net.mcreator.jujutsufaith.procedures.GravityTerrainTearHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge to Velthoric cloth physics for Uro Fabric spawn and removal.
 * Velthoric calls go through reflection inside try/catch.
 * Also provides a BlockPhysicsEntity grid as an alternative to the cloth body.
 */
public class VelthoricFabricHelper {

    /**
     * Only the presence of one class decides the result; no Velthoric code runs, so true does not
     * mean a physics world exists for any level.
     */
    public static boolean isVelthoricLoaded() {
        try {
            Class.forName("net.xmx.velthoric.core.physics.world.VxPhysicsWorld");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Spawn a fabric sheet through the Velthoric body manager using the CLOTH body type.
     * Returns the created body or null.
     */
    public static Object spawnCloth(ServerLevel level, Vec3 pos, float width, float height,
                                    float mass, int segW, int segH) {
        // Any missing class, method or field, or any failed invocation, below lands in the final
        // catch, which logs and returns null.
        try {
            Class<?> vxWorldClass = Class.forName("net.xmx.velthoric.core.physics.world.VxPhysicsWorld");
            Class<?> vxRegisteredBodies = Class.forName("net.xmx.velthoric.builtin.VxRegisteredBodies");
            Class<?> vxBodyTypeClass = Class.forName("net.xmx.velthoric.core.body.VxBodyType");
            Class<?> vxTransformClass = Class.forName("net.xmx.velthoric.math.VxTransform");
            Class<?> rVec3Class = Class.forName("com.github.stephengold.joltjni.RVec3");
            Class<?> quatClass = Class.forName("com.github.stephengold.joltjni.Quat");
            Class<?> motionTypeClass = Class.forName("com.github.stephengold.joltjni.enumerate.EMotionType");
            Class<?> activationClass = Class.forName("com.github.stephengold.joltjni.enumerate.EActivation");

            Method getWorld = vxWorldClass.getMethod("get", ResourceKey.class);
            // Physics worlds are looked up per dimension key; null means none exists yet for this
            // level's dimension.
            Object vxWorld = getWorld.invoke(null, level.m_46472_());
            if (vxWorld == null) {
                System.out.println("[VelthoricFabric] Physics world not initialized for dimension " + level.m_46472_());
                return null;
            }

            Method getBodyManager = vxWorld.getClass().getMethod("getBodyManager");
            Object bodyManager = getBodyManager.invoke(vxWorld);

            // CLOTH is read as a static field, hence the null receiver.
            Object clothType = vxRegisteredBodies.getField("CLOTH").get(null);

            Constructor<?> rVecCtor = rVec3Class.getConstructor(double.class, double.class, double.class);
            Object rvec = rVecCtor.newInstance(pos.f_82479_, pos.f_82480_, pos.f_82481_);

            Method quatIdentity = quatClass.getMethod("sIdentity");
            // Identity rotation places the cloth at pos unrotated.
            Object quat = quatIdentity.invoke(null);

            Constructor<?> transformCtor = vxTransformClass.getConstructor(rVec3Class, quatClass);
            Object transform = transformCtor.newInstance(rvec, quat);

            // Raw Enum casts let valueOf work on classes known only at runtime; a wrong constant
            // name throws IllegalArgumentException, which the catch below handles.
            Object motionDynamic = Enum.valueOf((Class<Enum>)motionTypeClass, "Dynamic");
            Object activationDont = Enum.valueOf((Class<Enum>)activationClass, "DontActivate");

            Method createBody = bodyManager.getClass().getMethod("createBody",
                    vxBodyTypeClass, vxTransformClass, motionTypeClass, activationClass, Consumer.class);

            // Passed as the Consumer argument of createBody; it applies segW, segH, width, height,
            // mass and a fixed 0.001f in that parameter order. Its own catch keeps a configuration
            // failure from reaching spawnCloth's catch, so the failure is only logged.
            Consumer<Object> configurator = clothBody -> {
                try {
                    Method setConfig = clothBody.getClass().getMethod("setConfiguration",
                            int.class, int.class, float.class, float.class, float.class, float.class);
                    setConfig.invoke(clothBody, segW, segH, width, height, mass, 0.001f);
                } catch (Exception ex) {
                    System.out.println("[VelthoricFabric] setConfiguration failed: " + ex);
                }
            };

            Object cloth = createBody.invoke(bodyManager, clothType, transform, motionDynamic, activationDont, configurator);
            if (cloth != null) {
                System.out.println("[VelthoricFabric] Spawned cloth at " + pos + " size " + width + "x" + height + " segs " + segW + "x" + segH);
            }
            return cloth;

        } catch (Exception e) {
            System.out.println("[VelthoricFabric] Failed to spawn cloth: " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Remove a Velthoric cloth body.
     */
    public static void removeCloth(Object cloth) {
        if (cloth == null) return;
        try {
            // getPhysicsWorld is looked up as a public method through the body's direct
            // superclass; if it is not found there, the lookup throws and only the message is
            // logged.
            Method getWorld = cloth.getClass().getSuperclass().getMethod("getPhysicsWorld");
            Object world = getWorld.invoke(cloth);
            if (world != null) {
                Method getBodyManager = world.getClass().getMethod("getBodyManager");
                Object manager = getBodyManager.invoke(world);
                // Takes the first public one-argument method whose name contains "remove" in any
                // case. getMethods has no defined order, so with several candidates the one used
                // depends on reflection order. A method that throws on the argument is skipped,
                // and if none succeeds the method returns with nothing logged.
                for (Method m : manager.getClass().getMethods()) {
                    if (m.getName().toLowerCase().contains("remove") && m.getParameterCount() == 1) {
                        try { m.invoke(manager, cloth); System.out.println("[VelthoricFabric] Removed cloth"); return; }
                        catch (Exception e) { }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[VelthoricFabric] remove failed: " + e);
        }
    }

    /**
     * Spawn embedded BlockPhysicsEntity grid patches around fabric quad vertices.
     */
    public static List<BlockPhysicsEntity> spawnEmbeddedFabric(ServerLevel level, Vec3 center,
                                          Vec3 hand, int widthSegments, int heightSegments,
                                          float clothWidth, float clothHeight,
                                          long ownerId) {
        List<BlockPhysicsEntity> spawned = new ArrayList<>();
        // Spacing per segment; e.g. clothWidth 8 over 4 segments gives 2 blocks between vertices.
        float segW = clothWidth / widthSegments;
        float segH = clothHeight / heightSegments;

        // Both loops are inclusive, visiting (widthSegments + 1) × (heightSegments + 1) vertices.
        for (int z = 0; z <= heightSegments; z++) {
            for (int x = 0; x <= widthSegments; x++) {
                // sparsity: randomly skip some even checkerboard cells
                if ((x + z) % 2 == 0 && Math.random() < 0.30D) continue;

                // Offsets are centred on center; with 4 segments of 2, x = 0..4 maps to -4, -2, 0,
                // 2 and 4.
                double wx = (x - widthSegments / 2.0D) * segW;
                double wz = (z - heightSegments / 2.0D) * segH;
                Vec3 worldPos = center.m_82520_(wx, 0.0D, wz);

                // find ground directly beneath this vertex's XZ
                double groundY = GravityTerrainTearHelper.findGroundY(level, worldPos.f_82479_, worldPos.f_82481_, worldPos.f_82480_);
                Vec3 groundCenter = new Vec3(worldPos.f_82479_, groundY, worldPos.f_82481_);

                // grab terrain around THIS vertex so grid patches hug the local ground
                List<BlockPhysicsEntity> patches = GravityTerrainTearHelper.gatherTerrainClusters(
                        level, groundCenter, 2.2D, groundCenter.m_82520_(0, -0.4, 0), 1, 5);
                // A vertex may yield zero or more patches, and all of them get the same grid tags.
                for (BlockPhysicsEntity patch : patches) {
                    // Border vertices get compliance 0 and interior ones 0.001; e.g. in a 4 × 4
                    // grid, any vertex with x = 0 or z = 4 is a border.
                    boolean isEdge = x == 0 || x == widthSegments || z == 0 || z == heightSegments;
                    double compliance = isEdge ? 0.0D : 0.001D;
                    patch.getPersistentData().m_128347_("uro_fabric_compliance", compliance);
                    patch.getPersistentData().m_128347_("uro_fabric_owner", ownerId);
                    // Records the patch's Y at spawn time alongside the hand position and grid
                    // indices, all stored as doubles in persistent data.
                    patch.getPersistentData().m_128347_("uro_fabric_origY", patch.m_20186_());
                    patch.getPersistentData().m_128347_("uro_fabric_handX", hand.f_82479_);
                    patch.getPersistentData().m_128347_("uro_fabric_handY", hand.f_82480_);
                    patch.getPersistentData().m_128347_("uro_fabric_handZ", hand.f_82481_);
                    patch.getPersistentData().m_128347_("uro_fabric_gridX", x);
                    patch.getPersistentData().m_128347_("uro_fabric_gridZ", z);
                    patch.setPreventMeteor(true);
                    spawned.add(patch);
                }
            }
        }
        System.out.println("[EmbeddedFabric] Spawned " + spawned.size() + " patches at " + center + " -> hand " + hand);
        // Vertices skipped by the checkerboard roll or yielding no patches add nothing, so the
        // list size can differ between calls with identical arguments.
        return spawned;
    }
}
