// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: only the members this mod calls. A real stack of pose and
// normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85836_() { // pushPose
        Pose p = stack.peek();
        stack.push(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void m_85849_() { // popPose
        // Popping the last remaining pose is ignored here, unlike Minecraft, which removes it
        // without a check.
        if (stack.size() > 1) stack.pop();
    }

    public Pose m_85850_() { return stack.peek(); } // last


    public void m_85837_(double x, double y, double z) { // translate
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) { // translate
        stack.peek().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) { // scale
        Pose p = stack.peek();
        p.pose.scale(x, y, z);
        // Minecraft normalizes these reciprocals and leaves the normal matrix alone for a positive
        // uniform scale; this stub applies the raw reciprocals.
        if (x != 0 && y != 0 && z != 0) p.normal.scale(1f / x, 1f / y, 1f / z);
    }

    public void m_252781_(Quaternionf q) { // mulPose
        Pose p = stack.peek();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; } // pose
        public Matrix3f m_252943_() { return normal; } // normal
    }
}
