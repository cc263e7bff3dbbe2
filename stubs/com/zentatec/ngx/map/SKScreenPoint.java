// Stand-in for the offline map SDK's screen point: x/y in pixels.
package com.zentatec.ngx.map;

public class SKScreenPoint {
    private float x;
    private float y;

    public SKScreenPoint() {
    }

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
