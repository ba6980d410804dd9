/*
 * Mutable three-component float vector, base for Vector3Math. Operations change the receiver in
 * place through its public fields, and clone gives a field-by-field copy.
 */
package ch.jalrovex.snapshare.image.math;

import java.io.Serializable;

public abstract class Vector3 implements Serializable, Cloneable {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    /**
     * Cloneable is implemented, so Object.clone cannot throw here; the copy is shallow, which is
     * all three float fields need.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException cantHappen) {
            throw new InternalError();
        }
    }

    public final float getZ() {
        return z;
    }

    /**
     * Compares the components with exact float ==. A null or non-Vector3 argument makes the cast
     * or field access throw, and that is caught to return false.
     */
    public boolean equals(Object object) {
        boolean equal = false;
        try {
            Vector3 vector = (Vector3) object;
            if ((this.x == vector.x) &&
                (this.y == vector.y) &&
                (this.z == vector.z)) {
                equal = true;
            }
        } catch (NullPointerException | ClassCastException ignore) {
        }
        return equal;
    }

    public final void scale(float v) {
        x *= v;
        y *= v;
        z *= v;
    }

    /**
     * Subtracts component by component into this vector; the argument is only read.
     */
    public final void subtract(Vector3 vector) {
        x -= vector.x;
        y -= vector.y;
        z -= vector.z;
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    public Vector3() {
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
    }
}
