package com.welvelia.android.media;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The thumbnail built by hand below SDK 5, over a media store that answers the image query with
 * the given rows and has no provider to write thumbnails into.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private RoboCursor images(Object[]... rows) {
        // A null provider under the "media" authority leaves thumbnail writes nowhere to go.
        ShadowContentResolver.registerProviderInternal("media", null);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA));
        cursor.setResults(rows);
        // Any query on the external images URI gets these rows.
        shadowOf(resolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);
        return cursor;
    }

    @Test
    public void unknownImageGivesNoThumbnail() {
        // With no rows, image 7 is unknown: the result is null and the cursor is still closed.
        RoboCursor cursor = images();
        assertNull(ThumbnailLoader.loadThumbnail(resolver, 7, MediaStore.Images.Thumbnails.MINI_KIND, null));
        assertTrue(cursor.getCloseWasCalled());
    }

    @Test
    public void microThumbnailIsNullWhenTheMiniOneCannotBeSaved() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 640x480 PNG on disk gives the loader an image to decode; PNG ignores the quality
        // of 100.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        images(new Object[] {7L, photo.getPath()});

        // The micro kind is built from the mini one, so when the mini thumbnail cannot be saved
        // the result is null.
        assertNull(ThumbnailLoader.loadThumbnail(resolver, 7, MediaStore.Images.Thumbnails.MICRO_KIND, null));
    }
}
