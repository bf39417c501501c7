package com.welvelia.android.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.welvelia.android.compat.text.StringChecksCompat;

/**
 * BitmapDrawable safe creation only for API5.
 */
public class SafeDrawableFactory {
    /**
     * Create a BitmapDrawable instance from a Resources and associated
     * target Bitmap, meant for SDK 5 or later.
     * @param res A valid Resources instance, not null.
     * @param bitmap A valid Bitmap, not null.
     * @return A BitmapDrawable instance for the given Bitmap.
     */
    public static BitmapDrawable createDrawable(Resources res, Bitmap bitmap) {
        return new BitmapDrawable(res, bitmap);
    }
    
    /**
     * Create a new BitmapDrawable instance containing the provided image,
     * checking first that the given path is not empty.
     * @param res the current Resources
     * @param pathName the full path to an existing image, not null.
     * @return A BitmapDrawable instance, possibly null.
     */
    public static BitmapDrawable createDrawableFromPath(Resources res, String pathName){
        BitmapDrawable result = null;

        try {
            // The null test comes first so that StringChecksCompat.isEmpty never receives null; a
            // null or empty path returns null without decoding.
            if(pathName != null && !StringChecksCompat.isEmpty(pathName)){
                result = new BitmapDrawable(res, pathName);
            }

        } catch(OutOfMemoryError oomErr){
            // Running out of memory while decoding is swallowed, and the caller receives null
            // instead of an Error.
            ;
        }
        
        return result;
    }
}
