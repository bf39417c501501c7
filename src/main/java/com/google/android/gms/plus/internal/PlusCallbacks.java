/*
 * Declares a freezable callbacks interface that adds no methods of its own. It only groups nested
 * marker interfaces for kinds of results, each extending the raw Freezable type, and the places
 * result nests two more.
 */
package com.google.android.gms.plus.internal;

import com.google.android.gms.common.data.Freezable;

public abstract interface PlusCallbacks extends Freezable<PlusCallbacks>
 {

    public static abstract interface LoadAvatarResult extends Freezable {
    }

    public static abstract interface LoadImageResult extends Freezable {
    }

    public static abstract interface LoadMomentsResult extends Freezable {
    }

    public static abstract interface LoadPersonResult extends Freezable {
    }

    public static abstract interface LoadAlbumResult extends Freezable {
    }

    public static abstract interface LoadCirclesResult extends Freezable {
    }

    /**
     * Has no members of its own beyond the nested page and list result types.
     */
    public static abstract interface LoadPlacesResult extends Freezable {

        public static abstract interface LoadPlacesPageResult extends Freezable {
        }

        public static abstract interface LoadPlacesListResult extends Freezable {
        }
    }

    public static abstract interface LoadResult extends Freezable {
    }
}
