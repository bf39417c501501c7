/*
 * Resolves storage locations on API level 8 and later. Cache and files directories come from the
 * context's external directories, and public ones come from Environment for a type name. The
 * databases directory is built by hand as root plus /Android/data/<package>/databases, with mkdirs
 * run before returning.
 */
package com.welvelia.android.compat.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageDirsApi8 {
	
	private static final String appDataPath = "/Android/data/";
	
	private static final String databasesSuffix = "/databases";
	
	public static final String alarmsDir = Environment.DIRECTORY_ALARMS;
	public static final String dcimDir = Environment.DIRECTORY_DCIM;
	public static final String downloadDir = Environment.DIRECTORY_DOWNLOADS;
	public static final String moviesDir = Environment.DIRECTORY_MOVIES;
	public static final String musicDir = Environment.DIRECTORY_MUSIC;
	public static final String notificationsDir = Environment.DIRECTORY_NOTIFICATIONS;
	public static final String picturesDir = Environment.DIRECTORY_PICTURES;
	public static final String podcastsDir = Environment.DIRECTORY_PODCASTS;
	public static final String ringtonesDir = Environment.DIRECTORY_RINGTONES;
	
	/**
	 * Same GT-P1000 special case as LegacyStorageDirs, so both branches agree on the root.
	 */
	public static File getExternalStorageRoot() {
		// Chemin fixe pour le modele GT-P1000
		if (Build.MODEL.equalsIgnoreCase("GT-P1000")) {
			return new File("/mnt/sdcard/external_sd");
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}
	
	public static File getCacheDir(Context ctx) {
		return ctx.getExternalCacheDir();
	}
	
	public static File getFilesDir(Context ctx, String type) {
		return ctx.getExternalFilesDir(type);
	}
	
	public static File getDatabasesDir(Context ctx) {
		final String appPackage = ctx.getPackageName();
		// Concatenating a File with a String uses its path, giving
		// <root>/Android/data/com.example/databases for package com.example.
		final String dirPath = StorageDirsApi8.getExternalStorageRoot() + appDataPath + appPackage + databasesSuffix;
		final File dirFile = new File(dirPath);
		dirFile.mkdirs();
		return dirFile;
	}
	
	public static File getPublicDirectory(Context ctx, String type) {
		File dirFile;
		// A null type means the storage root itself, matching LegacyStorageDirs; Environment is
		// asked only for a named type.
		if (type == null) {
			dirFile = StorageDirsApi8.getExternalStorageRoot();
		} else {
			dirFile = Environment.getExternalStoragePublicDirectory(type);
		}
		// mkdirs runs on both branches, and its boolean result is ignored.
		dirFile.mkdirs();
		return dirFile;
	}
	
	public static File getDatabaseFile(Context ctx, String name) {
		final String filePath = StorageDirsApi8.getDatabasesDir(ctx) + "/" + name;
		final File file = new File(filePath);
		return file;
	}

}
