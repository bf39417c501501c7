package com.welvelia.android.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable creation with SDK 3.
 */
public class BitmapDrawableFactory {
    /**
     * Create a BitmapDrawable instance from a target Bitmap.
     * @param bitmap A valid Bitmap, not null.
     * @return A BitmapDrawable instance for the given Bitmap.
     */
    public static BitmapDrawable createDrawable(Bitmap bitmap) {
        // The single-argument constructor takes no Resources, so no target density is applied;
        // this is the path for SDK level 3.
        return new BitmapDrawable(bitmap);
    }
    
    /**
     * Create a new BitmapDrawable decoded from the given file.
     * @param pathName the full path to an existing image, not null.
     * @return A BitmapDrawable instance.
     */
    public static BitmapDrawable createDrawableFromPath(String pathName){
        // Decoding happens inside the constructor, with no null, empty-path or OutOfMemoryError
        // check here.
        return new BitmapDrawable(pathName);
    }
}
