/*
 * A mutable float 2D point whose public fields are changed in place.
 */
package com.gl;

public class CCPoint {
    public float x, y;

    public CCPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
