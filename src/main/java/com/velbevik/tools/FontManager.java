/*
 * Loads typefaces from the app's "fonts/" assets folder and keeps them for reuse. Each named font
 * has its own static field, which is filled by the first call that finds it null. Fonts picked by
 * file name go through loadFont and its shared fontCache map. getStyledFont feeds loadFont a file
 * name read from a style's fontFileName attribute. On a failed load some getters store
 * Typeface.DEFAULT, while others return null and try again on the next call.
 */
package com.velbevik.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import ar.gob.buenosaires.baturismo.R;

import java.util.HashMap;

public final class FontManager {

    /**
     * Lazily filled by their getters; each field stays null until a load succeeds or a fallback is
     * stored.
     */
    private static Typeface openSansRegular, openSansSemibold;
    private static Typeface robotoCondensedBold, robotoCondensedRegular;
    private static Typeface climaconsFont;
    private static Typeface mtripAncillariesFont, flightAmenitiesFont;
    private static Typeface expensesFont;
    private static Typeface mtripFont;
    private static Typeface mtripSubjectsFont;
    /**
     * Keyed by asset file name relative to fonts/, and filled only by loadFont, only with
     * typefaces that loaded.
     */
    public static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getRobotoCondensedBold(Context context) {
        AssetManager mgr;
        // Created once; if the asset fails, DEFAULT is stored, so later calls return DEFAULT
        // without retrying the asset.
        if (robotoCondensedBold==null) {
            try {
                mgr = context.getAssets();
                robotoCondensedBold = Typeface.createFromAsset(mgr, "fonts" + "/" + "RobotoCondensed-Bold.ttf");
            } catch (Exception e) {
                robotoCondensedBold = Typeface.DEFAULT;
            }
            
        }
        return robotoCondensedBold;
    }

    /**
     * The file name comes from the Subhead style's fontFileName attribute.
     */
    public static Typeface getSubheadFont(Context context) {
        return getStyledFont(R.style.Subhead, context);
    }
    
    /**
     * Reads the single requested attribute, fontFileName, from the given style resource and loads
     * that file; any exception here is logged and yields DEFAULT.
     */
    public static Typeface getStyledFont(int style, Context ctx) {
        TypedArray attrs = null;
        try {
            attrs = ctx.obtainStyledAttributes(style, new int[] {R.attr.fontFileName});
            return loadFont(attrs.getString(0), ctx);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return Typeface.DEFAULT;
        } finally {
            // The TypedArray must be recycled after use, and the finally block does so on both the
            // success and the failure path.
            if (attrs != null) {
                attrs.recycle();
            }
        }
    }

    /**
     * Looks the name up in fontCache first, so each file is read from the assets once; on an
     * exception the failure is logged and DEFAULT is returned but not cached, so the same name is
     * tried again next time.
     */
    public static Typeface loadFont(String filename, Context ctx) {
        Typeface typeface = null;
        try {
            typeface = FontManager.fontCache.get(filename);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/"+filename);
                FontManager.fontCache.put(filename, typeface);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    public static Typeface getRobotoCondensedRegular(Context context) {
        AssetManager mgr;
        if (robotoCondensedRegular == null) {
            try {
                mgr = context.getAssets();
                robotoCondensedRegular = Typeface.createFromAsset(mgr, "fonts" + "/" + "RobotoCondensed-Regular.ttf");
            } catch (Exception e) {
                robotoCondensedRegular = Typeface.DEFAULT;
            }
        }
        return robotoCondensedRegular;
    }

    public static Typeface getExpensesFont(Context context) {
        // Unlike the Roboto, Open Sans and Climacons getters, a failure here is only logged: the
        // field stays null, null is returned and the next call retries the load.
        if (expensesFont == null) {
            try {
                AssetManager mgr = context.getAssets();
                expensesFont = Typeface.createFromAsset(mgr, "fonts" + "/" + "expenses.ttf");
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        return expensesFont;
    }

    public static Typeface getMtripFont(Context context) {
        if (mtripFont == null) {
            try {
                AssetManager mgr = context.getAssets();
                mtripFont = Typeface.createFromAsset(mgr, "fonts" + "/" + "mtrip.ttf");
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        return mtripFont;
    }

    public static Typeface getMtripAncillariesFont(Context context) {
        if (mtripAncillariesFont == null) {
            try {
                AssetManager mgr = context.getAssets();
                mtripAncillariesFont = Typeface.createFromAsset(mgr, "fonts" + "/" + "mtrip-ancillaries.ttf");
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        return mtripAncillariesFont;
    }

    public static Typeface getFlightAmenitiesFont(Context context) {
        if (flightAmenitiesFont == null) {
            try {
                AssetManager mgr = context.getAssets();
                flightAmenitiesFont = Typeface.createFromAsset(mgr, "fonts" + "/" + "flight-amenities.ttf");
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        return flightAmenitiesFont;
    }

    /**
     * Shared by getSubjectIconFont and getSubjectsFont, which only delegate here.
     */
    public static Typeface getMtripSubjectsFont(Context context) {
        if (mtripSubjectsFont == null) {
            try {
                AssetManager mgr = context.getAssets();
                mtripSubjectsFont = Typeface.createFromAsset(mgr, "fonts" + "/" + "mtrip-subjects.ttf");
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        return mtripSubjectsFont;
    }

    /**
     * Uses the font file named by the Body style, through getStyledFont and the shared cache.
     */
    public static Typeface getBodyFont(Context context) {
        return getStyledFont(R.style.Body, context);
    }

    public static Typeface getOpenSansRegular(Context context) {
        if (openSansRegular == null) {
            try {
                AssetManager mgr = context.getAssets();
                openSansRegular = Typeface.createFromAsset(mgr, "fonts" + "/" + "OpenSans-Regular.ttf");
            } catch (Exception e) {
                openSansRegular = Typeface.DEFAULT;
            }
        }
        return openSansRegular;
    }

    public static Typeface getOpenSansSemibold(Context context) {
        if (openSansSemibold == null) {
            try {
                AssetManager mgr = context.getAssets();
                openSansSemibold = Typeface.createFromAsset(mgr, "fonts" + "/" + "OpenSans-Semibold.ttf");
            } catch (Exception e) {
                openSansSemibold = Typeface.DEFAULT;
            }
        }
        return openSansSemibold;
    }

    public static Typeface getClimaconsFont(Context context) {
        if (climaconsFont == null) {
            try {
                AssetManager mgr = context.getAssets();
                climaconsFont = Typeface.createFromAsset(mgr, "fonts" + "/" + "Climacons.ttf");
            } catch (Exception e) {
                climaconsFont = Typeface.DEFAULT;
            }
        }
        return climaconsFont;
    }

    public static Typeface getSubjectIconFont(Context context) {
        return getMtripSubjectsFont(context);
    }

    public static Typeface getSubjectsFont(Context context) {
        return getMtripSubjectsFont(context);
    }

    /**
     * Overload taking any style resource; same as calling getStyledFont directly.
     */
    public static Typeface getBodyFont(int style, Context context) {
        return getStyledFont(style, context);
    }
}
