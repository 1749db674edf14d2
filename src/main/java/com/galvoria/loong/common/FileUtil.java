/*
 * Finds game resources by name across an ordered list of search paths, reading each either from
 * the APK assets or from a base folder on external storage (or the app data dir when storage is
 * not mounted). Callers reach it through the lazily created singleton from inst(), and must call
 * setActivity first because lookups return null without an activity. Paths added later are tried
 * first, so a later search path overrides an earlier one for the same name. getFileData reads a
 * found stream whole and can gunzip it, while getFileDataFromRes looks names up inside registered
 * PackageRes archives.
 */
package com.galvoria.loong.common;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
	/**
	 * Static and changed by checkDataDir, so a switch to the app data dir affects every later
	 * getSDCardPath call.
	 */
	private static String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getPath();
	private static final String PREFIX_SDCARD = "sdcard:";
	private static FileUtil instance = null;
	/**
	 * Each entry starts with "/" and has no trailing "/", and the root entry is the empty string,
	 * for example "" or "/sdcard:res".
	 */
	private List<String> searchPaths = new ArrayList<String>();
	private String sdCardBasePath = "";

	private List<PackageRes> packageResList = new ArrayList<PackageRes>();
	/**
	 * Null means no listing is held, and isFileInAssets then lets every name through.
	 */
	private List<String> assetsFileList = null;
	private List<String> sdcardFileList = null;

	private Activity activity;

	public FileUtil() {
		// The root path becomes "" in addSearchPath, so "a.png" resolves to the asset "a.png".
		addSearchPath("");
	}

	public void cacheFileList() {
	}

	private void cacheAssetsFileList() {
		assetsFileList = new ArrayList<String>();
		try {
			InputStream is = activity.getAssets().open("filelist");
			// available() is used as the full length, read whole.
			byte b[] = new byte[is.available()];
			new DataInputStream(is).readFully(b);
			// The asset listing is stored gzipped and holds one asset path per line.
			b = GZIP.inflate(b);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(b)));
			try {
				// A read error in this loop keeps the lines gathered so far.
				while (true) {
					String line = reader.readLine();
					if (line == null)
						break;
					assetsFileList.add(line);
				}
			} catch (Exception e) {
			}

			is.close();
		} catch (IOException e) {
			// On failure the list is set back to null, which disables asset filtering instead of
			// rejecting every file.
			assetsFileList = null;
		}
	}

	private void cacheSDCardFileList() {
		String basePath = getSDCardPath();
		sdcardFileList = cacheSDCardFile(basePath);
	}

	/**
	 * Walks a directory tree depth-first and gathers absolute paths of plain files; a base path
	 * that is missing or not a directory yields a list with only itself.
	 */
	private List<String> cacheSDCardFile(String basePath) {
		File file = new File(basePath);
		List<String> ret = new ArrayList<String>();
		if (file.exists() && file.isDirectory()) {
			File files[] = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					List<String> list = cacheSDCardFile(f.getAbsolutePath());
					ret.addAll(list);
				} else
					ret.add(f.getAbsolutePath());
			}
		} else {
			ret.add(file.getAbsolutePath());
		}

		return ret;
	}

	private List<String> cacheAssetsFile(String basePath) {
		List<String> ret = new ArrayList<String>();
		String files[] = null;
		// Drops one trailing slash so "ui/" and "ui" list the same folder.
		if (basePath.endsWith("/"))
			basePath = basePath.substring(0, basePath.length() - 1);
		try {
			files = activity.getAssets().list(basePath);
		} catch (IOException e) {
			LogUtil.d("FileUtil", " load assets error from " + basePath, e);
		}
		if (files != null) {
			for (String file : files) {
				// A name with a dot is taken as a file and anything else as a folder to recurse
				// into, so a dotless file would be listed as an empty folder.
				if (file.contains(".")) {
					String path = basePath + "/" + file;
					ret.add(path);
				} else {
					String path = file;
					// Avoids a leading slash when listing directly under the assets root.
					if (!basePath.equals(""))
						path = basePath + "/" + file;
					List<String> list = cacheAssetsFile(path);
					ret.addAll(list);
				}
			}
		}
		return ret;
	}

	/**
	 * Strips one leading and one trailing slash, for example "/game/data/" becomes "game/data",
	 * then creates the folder if needed.
	 */
	public void setSDCardBasePath(String sdCardBasePath) {
		if (sdCardBasePath.startsWith("/"))
			sdCardBasePath = sdCardBasePath.substring(1);
		this.sdCardBasePath = sdCardBasePath.endsWith("/") ? sdCardBasePath
				.substring(0, sdCardBasePath.length() - 1) : sdCardBasePath;
		// Must run after setActivity, because when storage is not mounted checkDataDir reads the
		// activity's data dir.
		checkDataDir();
		File file = new File(getSDCardPath());
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * Joins the storage root and the base folder, for example "/mnt/sdcard" and "game" give
	 * "/mnt/sdcard/game".
	 */
	public String getSDCardPath() {
		return PATH_SDCARD + "/" + sdCardBasePath;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public static FileUtil inst() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * Creating the PackageRes also adds its base path as a search path and loads the archive
	 * through this class.
	 */
	public void addPackageRes(String fileName, String basePath) {
		PackageRes res = new PackageRes(fileName, basePath);
		packageResList.add(res);
	}

	/**
	 * Normalises the path to one leading slash and no trailing slash, for example "sdcard:res/" is
	 * stored as "/sdcard:res".
	 */
	public void addSearchPath(String path) {
		if (!path.startsWith("/"))
			path = "/" + path;
		String s = path.endsWith("/") ? path.substring(0, path.length() - 1)
				: path;
		searchPaths.add(s);
	}

	public void addSDCardSearchPath(String path) {
		addSearchPath(PREFIX_SDCARD + path);
	}

	private boolean isFileInSdCard(String fullPath) {
		if (sdcardFileList == null)
			return true;
		return sdcardFileList.contains(fullPath);
	}

	/**
	 * Without a cached listing it answers true, and the actual asset open decides.
	 */
	public boolean isFileInAssets(String fullPath) {
		if (assetsFileList == null)
			return true;
		return assetsFileList.contains(fullPath);
	}

	public String toFullPath(String name) {
		if (activity == null) {
			Log.w("FileUtil",
					"activity is null, pls invoke the method FileUtil.setActivity() first");
			return null;
		}

		if (!name.startsWith("/"))
			name = "/" + name;

		String fullpath = null;

		// Walks the search paths from last to first, so the most recently added path wins.
		for (int i = searchPaths.size() - 1; i >= 0; i--) {
			String path = searchPaths.get(i);
			String file = path + name;
			// search paths always start with "/"
			String prefix = "/" + PREFIX_SDCARD;

			// For a storage path such as "/sdcard:res/a.png" this gives fileName "/res/a.png",
			// looked up under getSDCardPath().
			if (file.startsWith(prefix)) {
				String fileName = file.substring(prefix.length());
				if (!fileName.startsWith("/"))
					fileName = "/" + fileName;

				file = getSDCardPath() + fileName;

				File searchFile = new File(file);
				if (searchFile.exists()) {
					// The result is relative to the storage base folder, not an absolute path.
					fullpath = fileName;
					break;
				}
			} else {

				if (file.startsWith("/"))
					file = file.substring(1);

				// Asset results have no leading slash, for example "a.png".
				if (isFileInAssets(file)) {
					try {
						// Opening and closing the asset proves it exists; an IOException moves on
						// to the next search path.
						activity.getResources().getAssets().open(file).close();
						fullpath = file;
						break;
					} catch (IOException e) {
					}
				}
			}
		}

		if (fullpath == null) {
			Log.i("FileUtil getStream", "file " + name
					+ " not found in search path");
		}

		return fullpath;
	}

	/**
	 * Uses the same search order and path mapping as toFullPath but returns an open stream, which
	 * the caller must close.
	 */
	public InputStream getFileStream(String name) {
		if (activity == null) {
			Log.w("FileUtil",
					"activity is null, pls invoke the method FileUtil.setActivity() first");
			return null;
		}

		if (!name.startsWith("/"))
			name = "/" + name;

		for (int i = searchPaths.size() - 1; i >= 0; i--) {
			String path = searchPaths.get(i);
			String file = path + name;
			// search paths always start with "/"
			String prefix = "/" + PREFIX_SDCARD;

			if (file.startsWith(prefix)) {
				String fileName = file.substring(prefix.length());
				if (!fileName.startsWith("/"))
					fileName = "/" + fileName;

				file = getSDCardPath() + fileName;

				File searchFile = new File(file);
				if (searchFile.exists()) {
					try {
						InputStream is = new FileInputStream(searchFile);
						Log.i("FileUtil", "file loaded successful: "
								+ searchFile);
						return is;
					} catch (Exception e) {
						Log.e("FileUtil", "file load failed: " + searchFile, e);
					}
				}
			} else {
				try {
					if (file.startsWith("/"))
						file = file.substring(1);
					 // Any exception from an asset open is swallowed so the next search path is
					 // tried.
					 if (isFileInAssets(file))
					{
						InputStream is = activity.getResources().getAssets()
								.open(file);
						Log.i("FileUtil", "file loaded successful: " + file);
						return is;
					}
				} catch (Exception e) {
				}
			}
		}

		Log.i("FileUtil getStream", "file " + name
				+ " not found in search path");
		return null;
	}

	/**
	 * Needs no activity; it checks paths from last to first and asks each archive in order of
	 * registration, returning the first non-null data.
	 */
	public byte[] getFileDataFromRes(String name) {
		if (!name.startsWith("/"))
			name = "/" + name;
		byte[] ret = null;
		for (int i = searchPaths.size() - 1; i >= 0; i--) {
			String path = searchPaths.get(i);
			String file = path + name;

			if (file.startsWith(PREFIX_SDCARD))
				return ret;

			if (file.startsWith("/"))
				file = file.substring(1);

			// Archive names are compared after the leading slash is removed, for example
			// "res/a.png".
			for (PackageRes res : packageResList) {
				ret = res.getFileData(file);
				if (ret != null)
					return ret;
			}
		}
		return ret;
	}

	/**
	 * Reads the length reported by available() whole; with unCompress, the bytes are gunzipped.
	 * Returns null on a miss or an I/O error.
	 */
	public byte[] getFileData(String name, boolean unCompress) {
		// A miss here, which covers a null activity, skips straight to the not-found log and
		// returns null.
		InputStream is = getFileStream(name);
		byte[] ret = null;

		if (is != null) {
			try {
				int len = is.available();

				ret = new byte[len];
				new DataInputStream(is).readFully(ret);
				if (unCompress)
					ret = GZIP.inflate(ret);
				// The finally block still closes the stream after this return.
				return ret;
			} catch (IOException e) {
				LogUtil.i("FileUtil", "file " + name + " load error");
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		Log.i("FileUtil", "file " + name + " not found in search path");
		return null;
	}

	public byte[] getFileData(String name) {
		return getFileData(name, false);
	}

	/**
	 * Falls back to the app's private data dir only when the external storage state is not
	 * MEDIA_MOUNTED, and strips one trailing slash from it.
	 */
	private void checkDataDir() {
		LogUtil.i("checkdatadir",
				"external storage state "
						+ Environment.getExternalStorageState());
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 检查sd卡
			LogUtil.d("checkdatadir", "use app data dir");
			PATH_SDCARD = activity.getApplicationInfo().dataDir;
			if (PATH_SDCARD.endsWith("/"))
				PATH_SDCARD = PATH_SDCARD.substring(0,
						PATH_SDCARD.length() - 1);
		}
		LogUtil.i("checkdatadir", "update path:" + PATH_SDCARD);
	}

	/**
	 * Deletes depth-first, removing children before their directory, since a directory must be
	 * empty to be deleted.
	 */
	public void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			for (File f : childFiles) {
				deleteFile(f);
			}
			file.delete();
		} else {
			file.delete();
		}
	}
}
