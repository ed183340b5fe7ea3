package com.zentelio.dspearlfix7.geometry;

import java.util.Locale;

/** An immutable point in world coordinates. */
public final class Vec {

    public final double x;
    public final double y;
    public final double z;

    public Vec(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distance(Vec other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** The point a fraction {@code t} of the way to {@code to}: 0 is this point, 1 is {@code to}. */
    public Vec lerp(Vec to, double t) {
        return new Vec(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    public Vec add(double dx, double dy, double dz) {
        return new Vec(x + dx, y + dy, z + dz);
    }

    /** Two decimals are enough for the debug lines this ends up in. */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z);
    }
}
