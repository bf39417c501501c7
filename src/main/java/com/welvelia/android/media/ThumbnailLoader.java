package com.welvelia.android.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helper class for thumbnail loading lookup. 
 */
public class ThumbnailLoader {
    
    /**
     * The default key value of <code>ThumbnailLoader</code>.
    */
    public static final String defaultKey = "";

    /**
     * Load the image with the given id from the media store and create its thumbnail:
     * a 320x240 mini thumbnail, further scaled to 50x50 when the micro kind is requested.
     * @return The thumbnail, or null if not possible.
     */
    public static Bitmap loadThumbnail(final ContentResolver resolver, final long imageId,
            final int kind, final BitmapFactory.Options options){

        // Only the row id and file path columns are read.
        final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // The id is concatenated into the selection as a number, so no selection arguments are
        // needed.
        final String whereClause = (MediaStore.Images.Media._ID + '=' + imageId);
        final Cursor thumbnail = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null, null);
        
        Bitmap result = null;
        
        if(thumbnail == null){
            ;
        } else if(!thumbnail.moveToFirst()){
            // An unknown id has no row: no thumbnail.
            thumbnail.close();
        } else {
            final String path = thumbnail.getString(thumbnail.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            // The cursor is closed before the file is opened, so it is released even when decoding
            // fails.
            thumbnail.close();

            try {
                final FileInputStream thumbFile = new FileInputStream(path);
                final Bitmap original = BitmapFactory.decodeStream(thumbFile, null, options);
                thumbFile.close();
                
                if(original == null){
                    ;
                } else {
                    // The mini thumbnail is always created and stored first; the micro one is
                    // scaled from it, not from the full image.
                    final Bitmap temp = createThumbnail(resolver, original, imageId, 320F, 240F, MediaStore.Images.Thumbnails.MINI_KIND);
                    // The original is recycled once it has been copied, to free memory before the
                    // second scaling.
                    original.recycle();
                    
                    // When createThumbnail fails to save, temp is null and so is the result.
                    if(temp != null && kind == MediaStore.Images.Thumbnails.MICRO_KIND){
                        result = createThumbnail(resolver, temp, imageId, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
                        temp.recycle();
                    } else {
                        result = temp;
                    }
                }

            } catch (IOException ex) {
                // A missing or unreadable file and running out of memory all end with a null result.
                ;
            } catch(OutOfMemoryError oomErr){
                ;
            }
        }

        return result;
    }
    
    /**
     * Create a thumbnail from the provided Bitmap and at given size,
     * using the provided ContentResolver to store this thumbnail.
     * @param resolver the given resolver.
     * @param bitmap the original Bitmap.
     * @param imageId the media id of the original image.
     * @param rescaledWidth the new width of the Bitmap.
     * @param rescaledHeight the new height of the Bitmap.
     * @param kind the poster kind/size of the Bitmap, one of
     * <code>MediaStore.Images.Thumbnails</code> variables.
     * @return The thumbnail, or null if it could not be saved.
     */
    private static final Bitmap createThumbnail(ContentResolver resolver, Bitmap bitmap,
            long imageId, float rescaledWidth, float rescaledHeight, int kind) {

        final Matrix scaler = new Matrix();
        // Width and height are scaled on their own, so the aspect ratio is not kept; a 640x480
        // source with 320 and 240 gives a factor of 0.5 on each axis.
        scaler.setScale(rescaledWidth/bitmap.getWidth(), rescaledHeight/bitmap.getHeight());
        final Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), scaler, true);
        
        final ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        // The id is cast to int, so ids beyond the int range are truncated.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) imageId);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumbnail.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumbnail.getWidth());

        boolean savedImage = true;

        // An existing thumbnail row of this kind for this image is looked up, so its file is
        // overwritten instead of a duplicate row being inserted.
        final Cursor savedThumbnail = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, imageId, kind, new String[]{MediaStore.Images.Thumbnails.DATA});
        
        if (savedThumbnail != null) {
            if(savedThumbnail.getCount() > 0){
                // Overwrite the already registered thumbnail file
                savedThumbnail.moveToFirst();
                final int thumbId = savedThumbnail.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
                final String path = savedThumbnail.getString(thumbId);
                savedThumbnail.close();
                
                try { 
                    FileOutputStream fileOutput = new FileOutputStream(path);
                    // JPEG quality 100 is the highest the compressor accepts.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);
                    fileOutput.close();
                    return thumbnail;
                } catch (FileNotFoundException ex) {
                    return null;
                } catch (IOException ex) {
                    return null;
                }
            } else {
                savedThumbnail.close();
            }
        }

        // insert returns a null Uri when the row could not be added, so the thumbnail is not saved.
        final Uri url = resolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        if (url == null) {
            return null;
        }

        try {
            final OutputStream fileWritter = resolver.openOutputStream(url);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fileWritter);
            fileWritter.close();
        } catch (FileNotFoundException ex) {
            savedImage = false;
        } catch (IOException ex) {
            savedImage = false;
        }

        // When the file could not be written, the thumbnail is still created but null is returned,
        // and the inserted row remains.
        return (savedImage? thumbnail : null);
    }
}
