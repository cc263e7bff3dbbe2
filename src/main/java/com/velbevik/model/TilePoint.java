/*
 * Geographic point carrying integer tile coordinates; the two-argument constructor leaves tileX
 * and tileY at zero.
 */
package com.velbevik.model;

public final class TilePoint extends org.mapsforge.core.model.GeoPoint
{
    public int tileX, tileY;


    public TilePoint(double lat, double lng)
    {
        super(lat, lng);
    }


    public TilePoint(double lat, double lng, int tileX, int tileY)
    {
        super(lat, lng);
        this.tileX = tileX;
        this.tileY = tileY;
    }
}
