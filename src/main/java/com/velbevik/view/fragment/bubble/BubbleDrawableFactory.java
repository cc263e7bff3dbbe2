/*
 * Builds and caches rounded-rectangle GradientDrawable backgrounds for chat bubbles. Each public
 * getter fixes two corner flags and passes flipY on to createBubbleDrawable. That method keys a
 * static SparseArray on all three flags, so each combination is built once per process and every
 * later call returns that same instance.
 */
package com.velbevik.view.fragment.bubble;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public final class BubbleDrawableFactory {

    /**
     * Shared by every caller and never cleared. A cached drawable keeps the color resolved from
     * the context of the call that first built it.
     */
    private static SparseArray<GradientDrawable> drawableCache = new SparseArray();

    public static GradientDrawable getBubbleDrawable(final Context context, final boolean flipY) {
        return createBubbleDrawable(context, true, false, flipY);
    }


    /**
     * Example: rounded true, bottom false and flipY false give the key string "11212", parsed to
     * 11212. The rounded flag sets the radius of one top corner and bottom sets one bottom corner;
     * the other two corners are always 20.
     */
    private static GradientDrawable createBubbleDrawable(final Context context, boolean rounded, boolean bottom, final boolean flipY) {
        // Cache key encodes the three flags as digits
        final int cacheKey = Integer.valueOf("1" + (rounded ? "1" : "2") + (bottom ? "1" : "2") + "1" + (!flipY ? "2" : "1"));
        GradientDrawable drawable;
        if ((drawable = BubbleDrawableFactory.drawableCache.get(cacheKey)) == null) {
            (drawable = new GradientDrawable()).setColor(flipY ? AppUtils.getColorValue(context, R.color.ultraLightGreyColor_pressed) : AppUtils.getColorValue(context, R.color.topBarBkgColor));
            final float noRadius = 0.0f;
            if (flipY) {
                final float topRadius = rounded ? 20.0f : 0.0f;
                // Radii come as x,y pairs in top-left, top-right, bottom-right, bottom-left order.
                // Here the variable corners are top-left and bottom-left; the other branch varies
                // top-right and bottom-right instead.
                prefixRadii(drawable, new float[] { topRadius, topRadius, 20.0f, 20.0f, 20.0f, 20.0f, bottom ? 20.0f : 0.0f, bottom ? 20.0f : noRadius });
            }
            else {
                final float topRadius = rounded ? 20.0f : 0.0f;
                prefixRadii(drawable, new float[] { 20.0f, 20.0f, topRadius, topRadius, bottom ? 20.0f : 0.0f, bottom ? 20.0f : noRadius, 20.0f, 20.0f });
            }
            BubbleDrawableFactory.drawableCache.put(cacheKey, drawable);
        }
        return drawable;
    }

    private static void prefixRadii(final GradientDrawable drawable, final float[] radii) {
        drawable.setCornerRadii(radii);
    }

    public static GradientDrawable getSelectedBubbleDrawable(final Context context, final boolean flipY) {
        return createBubbleDrawable(context, true, true, flipY);
    }

    public static GradientDrawable getOutlinedBubbleDrawable(final Context context, final boolean flipY) {
        return createBubbleDrawable(context, false, true, flipY);
    }

    public static GradientDrawable getPlainBubbleDrawable(final Context context, final boolean flipY) {
        return createBubbleDrawable(context, false, false, flipY);
    }
}
