/*
 * Chooses between StorageDirsApi8 and LegacyStorageDirs for every storage constant and method,
 * depending on whether the API level read at class load is 8 or later. The directory-name
 * constants differ by branch: on level 8 they are Environment names without a leading slash, and
 * below it they are slash-prefixed suffixes. Passing these constants to this class's own methods
 * keeps each name with the branch that understands its form.
 */
package com.welvelia.android.compat.storage;

import android.content.Context;

import com.welvelia.android.compat.SdkVersion;

import java.io.File;

public class StorageDirs {
	
	public static final int apiLevel = SdkVersion.getApiLevel();
	
	public static final boolean isApi8OrLater = (apiLevel >= 8);
	
	/**
	 * Fixed at class load, so the branch chosen for each constant matches the one every method
	 * below takes.
	 */
	public static final String alarmsDir = isApi8OrLater ? StorageDirsApi8.alarmsDir : LegacyStorageDirs.alarmsDir;
	public static final String dcimDir = isApi8OrLater ? StorageDirsApi8.dcimDir : LegacyStorageDirs.dcimDir;
	public static final String downloadDir = isApi8OrLater ? StorageDirsApi8.downloadDir : LegacyStorageDirs.downloadDir;
	public static final String moviesDir = isApi8OrLater ? StorageDirsApi8.moviesDir : LegacyStorageDirs.moviesDir;
	public static final String musicDir = isApi8OrLater ? StorageDirsApi8.musicDir : LegacyStorageDirs.musicDir;
	public static final String notificationsDir = isApi8OrLater ? StorageDirsApi8.notificationsDir : LegacyStorageDirs.notificationsDir;
	public static final String picturesDir = isApi8OrLater ? StorageDirsApi8.picturesDir : LegacyStorageDirs.picturesDir;
	public static final String podcastsDir = isApi8OrLater ? StorageDirsApi8.podcastsDir : LegacyStorageDirs.podcastsDir;
	public static final String ringtonesDir = isApi8OrLater ? StorageDirsApi8.ringtonesDir : LegacyStorageDirs.ringtonesDir;
	
	public static File getExternalStorageRoot() {
		return isApi8OrLater ? StorageDirsApi8.getExternalStorageRoot() : LegacyStorageDirs.getExternalStorageRoot();
	}
	
	/**
	 * On level 8 and up, getExternalCacheDir can return null when external storage is unavailable.
	 */
	public static File getCacheDir(Context ctx) {
		return isApi8OrLater ? StorageDirsApi8.getCacheDir(ctx) : LegacyStorageDirs.getCacheDir(ctx);
	}
	
	public static File getFilesDir(Context ctx, String type) {
		return isApi8OrLater ? StorageDirsApi8.getFilesDir(ctx, type) : LegacyStorageDirs.getFilesDir(ctx, type);
	}
	
	/**
	 * A null type gives the storage root itself on both branches.
	 */
	public static File getPublicDirectory(Context ctx, String type) {
		return isApi8OrLater ? StorageDirsApi8.getPublicDirectory(ctx, type) : LegacyStorageDirs.getPublicDirectory(ctx, type);
	}
	
	/**
	 * Only the parent databases directory is created, not the file.
	 */
	public static File getDatabaseFile(Context ctx, String name) {
		return isApi8OrLater ? StorageDirsApi8.getDatabaseFile(ctx, name) : LegacyStorageDirs.getDatabaseFile(ctx, name);
	}

}
