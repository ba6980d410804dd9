/*
 * Adds the cross and dot products to Vector3, writing results into the receiver or returning a
 * float.
 */
package ch.jalrovex.snapshare.image.math;

import java.io.Serializable;

public class Vector3Math extends Vector3 implements Serializable {

    public Vector3Math(float vx, float vy, float vz) {
        super(vx, vy, vz);
    }

    /**
     * Stores lhs × rhs in this vector. The components are computed into locals first, so this may
     * be lhs or rhs; (1,0,0) × (0,1,0) gives (0,0,1).
     */
    public final void crossProduct(Vector3Math lhs, Vector3Math rhs) {
        float crossX = lhs.y * rhs.z - lhs.z * rhs.y;
        float crossY = lhs.z * rhs.x - lhs.x * rhs.z;
        float crossZ = lhs.x * rhs.y - lhs.y * rhs.x;

        this.x = crossX;
        this.y = crossY;
        this.z = crossZ;
    }

    /**
     * Sum of component products; 0 for perpendicular vectors, such as (1,0,0)·(0,1,0).
     */
    public final float dot(Vector3Math vector3) {
        return this.x*vector3.x + this.y*vector3.y + this.z*vector3.z;
     }

    public Vector3Math() {
        super();
    }
}
