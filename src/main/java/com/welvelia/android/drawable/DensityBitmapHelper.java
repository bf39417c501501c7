package com.welvelia.android.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.welvelia.android.compat.SdkVersion;
import com.welvelia.android.compat.text.StringChecksCompat;

/**
 * Bitmap and BitmapDrawable helper, scaling by the screen density.
 */
public class DensityBitmapHelper {

    /**
     * Current SDK level.
     */
    public static final int sdkLevel = SdkVersion.getSdkInt();
    /**
     * Both flags are fixed at class load and pick which factory class createDrawable and
     * createDrawableFromPath use.
     */
    public static final boolean isApi4OrLater = sdkLevel >= 4;
    public static final boolean isApi5OrLater = sdkLevel >= 5;

    private final Matrix matrix;
    private final Resources resources;
    
    /**
     * Require the current Resources instance.<p>
     * The Resources instance is used to calculate
     * a dp-to-pixel conversion. 
     */
    public DensityBitmapHelper(Resources res){
        matrix = new Matrix();
        this.resources = res;
        // density is the pixel-per-dp ratio; on a display with density 1.5, a 100x80 bitmap
        // becomes 150x120.
        final float dp = res.getDisplayMetrics().density;
        // The matrix is built once here and reused by the instance scaleBitmap and scaleToDrawable
        // methods.
        matrix.postScale(dp, dp);
    }

    /**
     * Create a new Bitmap instance from the provided image,
     * checking first that the path is not empty.
     * @param pathName the full path to an existing image, not null.
     * @return A Bitmap instance, possibly null.
     */
    public static Bitmap decodeFile(final String pathName){
        Bitmap result = null;

        try {
            // A null or empty path gives null without calling BitmapFactory.
            if(pathName != null && !StringChecksCompat.isEmpty(pathName)){
                result = BitmapFactory.decodeFile(pathName);
            }

        } catch(OutOfMemoryError oomErr){
            // An OutOfMemoryError during decoding gives null instead of propagating.
            ;
        }
        
        return result;
    }

    /**
     * Create a BitmapDrawable instance from a Resources and associated
     * target Bitmap.
     * @param res A valid Resources instance, not null.
     * @param bitmap A valid Bitmap, not null.
     * @return A BitmapDrawable instance for the given Bitmap.
     */
    public static BitmapDrawable createDrawable(Resources res, Bitmap bitmap) {
        // The checks go from highest to lowest level, so SDK 5 or later always takes
        // SafeDrawableFactory even though level 4 is also true.
        return isApi5OrLater ? SafeDrawableFactory.createDrawable(res, bitmap)
            : isApi4OrLater? ResourceDrawableFactory.createDrawable(res, bitmap)
                    : BitmapDrawableFactory.createDrawable(bitmap);
    }
    
    /**
     * Create a new BitmapDrawable from the image at the given path.
     * @param res the current Resources
     * @param pathName the full path to an existing image, not null.
     * @return A BitmapDrawable instance, possibly null.
     */
    public static BitmapDrawable createDrawableFromPath(final Resources res, final String pathName){
        // Only the SDK 5 branch checks for an empty path and catches out-of-memory; the lower
        // branches may throw or build from a null bitmap.
        return isApi5OrLater ? SafeDrawableFactory.createDrawableFromPath(res, pathName)
            : isApi4OrLater? ResourceDrawableFactory.createDrawableFromPath(res, pathName)
                    : BitmapDrawableFactory.createDrawableFromPath(pathName);
    }
    
    /**
     * Return a Bitmap scaled by the screen density, or null if out of memory.
     */
    public static Bitmap scaleBitmap(Resources res, Bitmap bitmap) {
        Bitmap scaledBitmap = null;

        try {
            Matrix matrix = new Matrix();
            final float dp = res.getDisplayMetrics().density;
            matrix.postScale(dp, dp);
            // The filter flag is true so the enlarged pixels are smoothed; the source bitmap is
            // neither recycled nor changed.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } 
        catch(OutOfMemoryError oomErr){
            ;
        }
        
        return scaledBitmap;
    }

    /**
     * Return a BitmapDrawable containing a Bitmap scaled by the screen density,
     * or null if out of memory.
     */
    public static BitmapDrawable scaleToDrawable(Resources res, Bitmap bitmap){
        BitmapDrawable result = null;
        
        try{
            final Matrix matrix = new Matrix();
            final float dp = res.getDisplayMetrics().density;
            matrix.postScale(dp, dp);
            // When memory runs out here or during drawable creation, the whole call returns null.
            final Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            result = createDrawable(res, scaledBitmap);
        }
        catch(OutOfMemoryError oomErr){
            ;
        }
        
        return result;
    }

    /**
     * Return a scaled Bitmap through the density Matrix built at construction.
     * @see #scaleBitmap(Resources, Bitmap)
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap scaledBitmap = null;

        try {
            // The same matrix built in the constructor serves every call, so the scale factor
            // never follows later density changes.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } 
        catch(OutOfMemoryError oomErr){
            ;
        }
        
        return scaledBitmap;
    }


    /**
     * Return a scaled BitmapDrawable through the density Matrix built at construction.
     * @see #scaleToDrawable(Resources, Bitmap)
     */
    public BitmapDrawable scaleToDrawable(Bitmap bitmap){
        BitmapDrawable result = null;
        
        try {
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The drawable is built with the Resources passed to the constructor.
            result = createDrawable(resources, scaledBitmap);
        } 
        catch(OutOfMemoryError oomErr){
            ;
        }
        
        return result;
    }
}
