/*
 * Builds external storage paths by hand for API levels below 8, where StorageDirs routes here.
 * App-private directories are the storage root plus /Android/data/<package> with a cache, files or
 * databases suffix, and public directories are the root plus a type suffix. Each directory getter
 * calls mkdirs before returning and ignores its result, so the directory may still not exist.
 */
package com.welvelia.android.compat.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class LegacyStorageDirs {
	
	private static final String appDataPath = "/Android/data/";
	
	private static final String cacheSuffix = "/cache";
	private static final String filesSuffix = "/files";
	private static final String databasesSuffix = "/databases";
	
	/**
	 * Each type suffix starts with a slash so it appends directly to a path string.
	 */
	public static final String alarmsDir = "/Alarms";
	public static final String dcimDir = "/DCIM";
	public static final String downloadDir = "/Download";
	public static final String moviesDir = "/Movies";
	public static final String musicDir = "/Music";
	public static final String notificationsDir = "/Notifications";
	public static final String picturesDir = "/Pictures";
	public static final String podcastsDir = "/Podcasts";
	public static final String ringtonesDir = "/Ringtones";
	
	public static File getCacheDir(Context ctx) {
		final String appPackage = ctx.getPackageName();
		final String dirPath = LegacyStorageDirs.getExternalStoragePath() + appDataPath + appPackage + cacheSuffix;
		final File dirFile = new File(dirPath);
		dirFile.mkdirs();
		return dirFile;
	}
	
	public static File getFilesDir(Context ctx, String type) {
		final String appPackage = ctx.getPackageName();
		// Example: package com.example with type /Music gives
		// <root>/Android/data/com.example/files/Music; a null type stops at /files.
		String dirPath = LegacyStorageDirs.getExternalStoragePath() + appDataPath + appPackage + filesSuffix;
		if (type != null) {
			dirPath += type;
		}
		final File dirFile = new File(dirPath);
		dirFile.mkdirs();
		return dirFile;
	}
	
	public static String getExternalStoragePath() {
		return getExternalStorageRoot().toString();
	}
	
	/**
	 * Build.MODEL GT-P1000, matched ignoring case, gets a fixed path; every other model uses
	 * Environment's external storage directory.
	 */
	public static File getExternalStorageRoot() {
		// Chemin fixe pour le modele GT-P1000
		if (Build.MODEL.equalsIgnoreCase("GT-P1000")) {
			return new File("/mnt/sdcard/external_sd");
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}
	
	public static File getDatabasesDir(Context ctx) {
		final String appPackage = ctx.getPackageName();
		final String dirPath = LegacyStorageDirs.getExternalStoragePath() + appDataPath + appPackage + databasesSuffix;
		final File dirFile = new File(dirPath);
		dirFile.mkdirs();
		return dirFile;
	}
	
	public static File getPublicDirectory(Context ctx, String type) {
		// A null type returns the storage root itself, after mkdirs.
		String dirPath = LegacyStorageDirs.getExternalStoragePath();
		if (type != null) {
			dirPath += type;
		}
		final File dirFile = new File(dirPath);
		dirFile.mkdirs();
		return dirFile;
	}
	
	public static File getDatabaseFile(Context ctx, String name) {
		// Goes through getDatabasesDir, so the databases directory is created but the file itself
		// is not.
		final String filePath = LegacyStorageDirs.getDatabasesDir(ctx) + "/" + name;
		final File file = new File(filePath);
		return file;
	}

}
