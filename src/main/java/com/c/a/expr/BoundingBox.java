/*
 * Holds a laid-out node's rectangle measured from its baseline: left and width span it
 * horizontally, above and below reach up and down, so the top is baseline minus above (baseline
 * 20, above 8 gives 12). copy returns a separate box with the same five values.
 */
package com.c.a.expr;

public class BoundingBox {
    public int left;
    public int baseline;
    public int width;
    public int above;
    public int below;

    public BoundingBox copy() {
        BoundingBox box = new BoundingBox();
        box.left = left;
        box.baseline = baseline;
        box.width = width;
        box.above = above;
        box.below = below;
        return box;
    }

    public int getTop() {
        return baseline - above;
    }

    public int getHeight() {
        return above + below;
    }

    @Override
    public String toString() {
        return String.format("%d %d %d %d %d", new Object[]{Integer.valueOf(left),
                Integer.valueOf(baseline),
                Integer.valueOf(width),
                Integer.valueOf(above),
                Integer.valueOf(below)});
    }
}
