package com.welvelia.android.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Image or movie poster/thumbnail provider.
 */
public class ThumbnailProvider {
    
    /**
     * Return the micro thumbnail of the given video.
     */
    public static Bitmap getVideoThumbnail(ContentResolver contentResolver, final long videoId){
        // Only the micro kind is requested, with no decoding options.
        return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }

    /**
     * Simple delegate for thumbnail loading/creation.
     */
    public static Bitmap getImageThumbnail(ContentResolver contentResolver, final long id, final int kind,
            final BitmapFactory.Options options){
        // On SDK 5 or later the platform creates and caches the thumbnail; ThumbnailSelector takes
        // ThumbnailLoader below that.
        return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, kind, options);
    }
}
