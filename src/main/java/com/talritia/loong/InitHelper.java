/*
 * Builds the engine initializer from a packed jar. It reads the bundled asset extend.jar. If a
 * copy under the app's files directory has a higher 4-byte version, that copy is used instead. The
 * payload is then inflated and checked against its CRC32, written to the data directory, and
 * loaded through a DexClassLoader. com.galvoria.loong.EngineInitializer is constructed with the
 * activity. Any failure is printed and null is returned.
 */
package com.talritia.loong;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.galvoria.loong.common.GZIP;
import com.talritia.glengine.IEngineInitializer;
import com.galvoria.loong.LoongActivity;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.zip.CRC32;

public class InitHelper {
	private Activity activity;
	
	public InitHelper(Activity activity) {
		this.activity = activity;
	}
	
	
	public IEngineInitializer getEngineInitializer() {
		IEngineInitializer ret = null;
		
		try {
			DataInputStream dis;
			AssetManager am = activity.getAssets();
			InputStream is = am.open("extend.jar");
			byte[] data = new byte[is.available()];
			new DataInputStream(is).readFully(data);
			is.close();
			// The first four bytes form a big-endian version number; e.g. bytes 00 00 01 02 give
			// 258.
			int packageVersion = (data[0]&0xff)<<24|(data[1]&0xff)<<16|(data[2]&0xff)<<8|(data[3]&0xff);
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 
					PackageManager.GET_META_DATA);
			String updatePath = info.metaData.getString("UpdatePath");
			// The trailing slash lets the value join with the jar name; e.g. "v1" becomes "v1/",
			// giving "dmly/update/v1/extend.jar".
			if (!updatePath.endsWith("/")) updatePath += "/";
			// Code is taken only from the app's own storage, which no other app can write.
			File extendFile = new File(activity.getFilesDir(), "dmly/update/" + updatePath + "extend.jar");
			if (extendFile.exists()) {
				FileInputStream fis = new FileInputStream(extendFile);
				byte[] dataSd = new byte[fis.available()];
				
				new DataInputStream(fis).readFully(dataSd);
				int sdVersion = (dataSd[0]&0xff)<<24|(dataSd[1]&0xff)<<16|(dataSd[2]&0xff)<<8|(dataSd[3]&0xff);
				// Only a strictly newer update replaces the bundled data; an equal version keeps
				// the asset.
				if (sdVersion > packageVersion) {
					data = dataSd;
				}
				fis.close();
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			dis = new DataInputStream(bis);
			
			// Layout is 4 version bytes, an 8-byte CRC32 value, then the gzip data. len is taken
			// before skipping, so the compressed part is len minus 12 bytes.
			int len = dis.available();
			dis.skip(4);
			long crc = dis.readLong();		// crc32
			byte[] zipData = new byte[len-4-8];
			dis.read(zipData);
			zipData = GZIP.inflate(zipData);
			
	        CRC32 crc32 = new CRC32();
	        crc32.update(zipData);
	        // The checksum covers the inflated bytes, so a mismatch aborts before anything is
	        // written or loaded.
	        if (crc32.getValue() != crc) throw new IOException("extend.jar: CRC32 mismatch");
			
			String dir = activity.getApplicationInfo().dataDir;
			File file = new File(dir, "extend.jar");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(zipData);
			fos.close();
			File dexDir = new File(dir, "cache");
			if (!dexDir.exists()) dexDir.mkdirs();
			
			// The parent loader is the activity's, so shared types such as IEngineInitializer and
			// LoongActivity resolve to the same classes the cast and constructor lookup below use.
			DexClassLoader dcl = new DexClassLoader(file.getAbsolutePath(), 
					dexDir.getAbsolutePath(), null, activity.getClassLoader());

			Class<?> clazz = dcl.loadClass("com.galvoria.loong.EngineInitializer");

			// The loaded class must have a public constructor taking a LoongActivity; the activity
			// passed in must be one for newInstance to succeed.
			Constructor<?> constructor = clazz.getConstructor(new Class[]{LoongActivity.class});

			ret = (IEngineInitializer) constructor.newInstance(activity);
			
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
