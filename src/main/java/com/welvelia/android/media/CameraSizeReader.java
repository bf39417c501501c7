package com.welvelia.android.media;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflective access to the Camera.Parameters methods getSupportedPictureSizes()
 * and getSupportedPreviewSizes(), which older platforms lack.
 * <p>When a method can not be found, its result is null instead of a crash.
 */
public class CameraSizeReader {
    private static Method pictureSizesMethod;
    private static Method previewSizesMethod;

    static {
        // The lookup runs once at class load; a missing method is stored as null and every later
        // call returns null.
        lookupMethods();
    }
    
    private static void lookupMethods() {
        try {
            // getSupportedPictureSizes(): List<Size>
            pictureSizesMethod = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
        } catch (NoSuchMethodException e) {
            // Platforms without this method reach here, so the getter returns null instead of
            // throwing.
            pictureSizesMethod = null;
        }
        try {
            // getSupportedPreviewSizes(): List<Size>
            previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
        } catch (NoSuchMethodException e) {
            previewSizesMethod = null;
        }
    }

    /**
     * Return the value of <code>Camera.Parameters#getSupportedPictureSizes</code>.
     * @param camera valid Camera parameters, not null.
     * @return The list of available photo sizes, or null if not possible.
     */
    public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters camera) {
        List<Camera.Size> outcome = null;
        
        try {
            // The unchecked cast relies on the platform method returning a List of Camera.Size.
            outcome = (pictureSizesMethod != null ? 
                    (List<Camera.Size>) pictureSizesMethod.invoke(camera)
                                              : outcome);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the invoked method is rethrown unwrapped, so callers see
            // the same exception as with a direct call.
            final Throwable cause = e.getCause();
    
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            else if (cause instanceof Error)
                throw (Error) cause;
            else
                throw new RuntimeException(e);
    
        } catch (IllegalAccessException e) {
            ; // never expected to happen - we have been able to find the method
        }
    
        return outcome;
    }

    /**
     * Return the value of <code>Camera.Parameters#getSupportedPreviewSizes</code>.
     * @param camera valid Camera parameters, not null.
     * @return The list of available preview sizes, or null if not possible.
     */
    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters camera) {
        List<Camera.Size> outcome = null;
        
        try {
            // Same rules as getSupportedPictureSizes: null when the method is absent, and the
            // target's own exceptions are rethrown.
            outcome = (previewSizesMethod != null ? 
                    (List<Camera.Size>) previewSizesMethod.invoke(camera)
                                              : outcome);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
    
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            else if (cause instanceof Error)
                throw (Error) cause;
            else
                throw new RuntimeException(e);
    
        } catch (IllegalAccessException e) {
            ; // never expected to happen - we have been able to find the method
        }
    
        return outcome;
    }
}
