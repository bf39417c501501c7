package com.welvelia.android.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvelia.android.compat.SdkVersion;

/**
 * Image or movie poster/thumbnail selector and provider.
 */
public class ThumbnailSelector {
    
    /**
     * Return the video thumbnail, or null below SDK 5.
     */
    public static Bitmap getThumbnail(ContentResolver contentResolver, final long videoId){
        // The SDK level is read on every call; below 5 no thumbnail is produced and null is
        // returned.
        return SdkVersion.getSdkInt() >= 5 ? ThumbnailProvider.getVideoThumbnail(contentResolver, videoId) : null;
    }

    /**
     * This method splits delivery for a new thumbnail creation according to the SDK version set.
     * @param contentResolver the ContentResolver attached to the Application's ContentProviders.
     * @param id the media id of the original image.
     * @param kind the poster kind/size of the Bitmap, one of
     * <code>MediaStore.Images.Thumbnails</code> variables.
     * @param options the decoding options.
     * @return A new Bitmap or null if not possible.
     */
    public static Bitmap getImageThumbnail(ContentResolver contentResolver, final long id, final int kind,
            final BitmapFactory.Options options){
        // Below SDK 5 ThumbnailLoader builds the thumbnail and stores it in the media store
        // itself.
        return SdkVersion.getSdkInt() >= 5 ? ThumbnailProvider.getImageThumbnail(contentResolver, id, kind, options) : ThumbnailLoader.loadThumbnail(contentResolver, id, kind, options);
    }

    public static boolean isApi5OrLater() {
        return SdkVersion.getSdkInt() >= 5;
    }
}
