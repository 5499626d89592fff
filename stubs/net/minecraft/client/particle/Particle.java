// Stand-in for Minecraft's net.minecraft.client.particle.Particle: only the members this mod calls. Position, motion,
// gravity, friction, colour, alpha and age are real and a tick moves it and ages it until its lifetime runs out; it is
// never drawn.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel f_107208_; // level
    protected double f_107209_, f_107210_, f_107211_; // xo, yo, zo
    protected double f_107212_, f_107213_, f_107214_; // x, y, z
    protected double f_107215_, f_107216_, f_107217_; // xd, yd, zd
    protected boolean f_107219_ = true; // hasPhysics
    protected boolean f_107220_; // removed
    protected float f_107221_ = 0.6f, f_107222_ = 1.8f; // bbWidth, bbHeight
    protected final RandomSource f_107223_ = RandomSource.m_216327_(); // random
    protected int f_107224_; // age
    protected int f_107225_; // lifetime
    protected float f_107226_; // gravity
    protected float f_107227_ = 1.0f, f_107228_ = 1.0f, f_107229_ = 1.0f; // rCol, gCol, bCol
    protected float f_107230_ = 1.0f; // alpha
    protected float f_107231_, f_107204_; // roll, oRoll
    protected float f_172258_ = 0.98f; // friction

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        // Minecraft's constructor also calls setSize(0.2f, 0.2f); here the size stays 0.6 by 1.8.
        this.f_107225_ = (int) (4.0f / (f_107223_.m_188501_() * 0.9f + 0.1f));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd + (Math.random() * 2.0 - 1.0) * 0.4;
        this.f_107216_ = yd + (Math.random() * 2.0 - 1.0) * 0.4;
        this.f_107217_ = zd + (Math.random() * 2.0 - 1.0) * 0.4;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15;
        double len = Math.sqrt(f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_);
        if (len > 0) {
            this.f_107215_ = f_107215_ / len * speed * 0.4;
            this.f_107216_ = f_107216_ / len * speed * 0.4 + 0.1;
            this.f_107217_ = f_107217_ / len * speed * 0.4;
        }
    }

    public void m_5989_() { // tick
        f_107209_ = f_107212_; f_107210_ = f_107213_; f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        // Moves without collision; Minecraft's tick collides when hasPhysics is set and slows a
        // particle on the ground.
        f_107212_ += f_107215_; f_107213_ += f_107216_; f_107214_ += f_107217_;
        f_107215_ *= f_172258_; f_107216_ *= f_172258_; f_107217_ *= f_172258_;
    }

    public void m_107274_() { f_107220_ = true; } // remove

    public boolean m_107276_() { return !f_107220_; } // isAlive

    public void m_107250_(float width, float height) { f_107221_ = width; f_107222_ = height; } // setSize

    public void m_107253_(float r, float g, float b) { f_107227_ = r; f_107228_ = g; f_107229_ = b; } // setColor

    public int m_6355_(float partialTick) { return 0xF000F0; } // getLightColor

    public abstract ParticleRenderType m_7556_(); // getRenderType
}
