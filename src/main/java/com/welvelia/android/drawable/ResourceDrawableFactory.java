package com.welvelia.android.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable creation with SDK 4.
 */
public class ResourceDrawableFactory {
    /**
     * Create a BitmapDrawable instance from a Resources and associated
     * target Bitmap, meant for SDK 4 or later.
     * @param res A valid Resources instance, not null.
     * @param bitmap A valid Bitmap, not null.
     * @return A BitmapDrawable instance for the given Bitmap.
     */
    public static BitmapDrawable createDrawable(Resources res, Bitmap bitmap) {
        // The Resources argument lets the drawable use the display density of res.
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * Create a new BitmapDrawable source using a <code>DensityBitmapHelper</code>.
     * @param res the current Resources
     * @param pathName the full path to an existing image, not null.
     * @return A BitmapDrawable instance.
     */
    public static BitmapDrawable createDrawableFromPath(Resources res, String pathName){
        // DensityBitmapHelper.decodeFile returns null on a null or empty path or when memory runs
        // out, and that null is handed to the constructor unchecked.
        return new BitmapDrawable(res, DensityBitmapHelper.decodeFile(pathName));
    }
}
