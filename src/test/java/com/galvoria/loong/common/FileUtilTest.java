/*
 * Exercises FileUtil's file lookup across search paths on the SD card, the APK assets, packed
 * archives and gzip. In setUp, a fresh instance gets the base "/fileutil/" and the search paths
 * "old" and then "new/". A path added later takes precedence, and the assets root is searched
 * last. The archive test configures the shared instance from inst() instead.
 */
package com.galvoria.loong.common;

import static org.junit.Assert.*;

import android.app.Activity;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import com.galvoria.loong.MidpRunner;

@RunWith(MidpRunner.class)
public class FileUtilTest {
	private FileUtil util;

	/**
	 * Creates the parent folders first. The method is package-private so that RFileHelperTest can
	 * reuse it.
	 */
	static void write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(f)) {
			os.write(data);
		}
	}

	@Before
	public void setUp() {
		util = new FileUtil();
		util.setActivity(Robolectric.buildActivity(Activity.class).get());
		util.setSDCardBasePath("/fileutil/");
		// One path is given without a trailing slash and one with it; the expected full paths
		// "/old/..." and "/new/..." show that both forms work.
		util.addSDCardSearchPath("old");
		util.addSDCardSearchPath("new/");
	}

	private File sd(String path) {
		return new File(util.getSDCardPath(), path);
	}

	@Test
	public void newestSearchPathWinsAndOlderOnesAreFallbacks() throws Exception {
		write(sd("old/a.txt"), "old".getBytes());
		write(sd("new/a.txt"), "new".getBytes());
		write(sd("old/b.txt"), "b".getBytes());

		assertEquals("new", new String(util.getFileData("a.txt")));
		// The leading slash on the input is optional, and the result is the path relative to the
		// base.
		assertEquals("/new/a.txt", util.toFullPath("/a.txt"));
		assertEquals("b", new String(util.getFileData("b.txt")));
		assertEquals("/old/b.txt", util.toFullPath("b.txt"));

		// The assets' root path is the oldest: a file there is found until a newer path has it.
		assertTrue(new String(util.getFileData("tex.v")).contains("uMVPMatrix"));
		write(sd("old/tex.v"), "sd".getBytes());
		assertEquals("sd", new String(util.getFileData("tex.v")));
	}

	/** An archive of three entries, 20 KB in all, under the given prefix. */
	private static byte[] archive(String prefix) throws Exception {
		// Three entries follow the two leading ints, each with a name, an offset and a length:
		// head at 0 for 20000, tail at 20000 for 4, and hero at 20004 for 4. The asserts show that
		// offsets count from the data after the table, which is 20000 zero bytes followed by
		// "bosshero". So tail reads "boss" and hero reads "hero".
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeInt(64);
		out.writeInt(3);
		out.writeUTF(prefix + "head.txt");
		out.writeInt(0);
		out.writeInt(20000);
		out.writeUTF(prefix + "tail.txt");
		out.writeInt(20000);
		out.writeInt(4);
		out.writeUTF(prefix + "hero.txt");
		out.writeInt(20004);
		out.writeInt(4);
		out.write(new byte[20000]);
		out.write("bosshero".getBytes());
		return bos.toByteArray();
	}

	@Test
	public void packageResArchivesOfAnySizeGiveEachEntryInAnyOrder() throws Exception {
		// One archive on the SD card, one in the assets (a package the test adds).
		write(sd("old/pack.dat"), archive("sd/"));
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.apk");
		byte[] data = archive("as/");
		// A STORED entry needs its size and CRC set before putNextEntry. The zip then serves as a
		// package whose "assets/" entries the asset manager can open.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			ZipEntry e = new ZipEntry("assets/pack.pak");
			CRC32 crc = new CRC32();
			crc.update(data);
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(data);
		}
		// addAssetPath is hidden, so it is called by reflection.
		ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getAssets(), "addAssetPath",
				ClassParameter.from(String.class, apk.getPath()));
		FileUtil.inst().setActivity(Robolectric.buildActivity(Activity.class).get());
		FileUtil.inst().setSDCardBasePath("/fileutil/");
		FileUtil.inst().addSDCardSearchPath("old");

		// Both archives are registered with the same "pk/" argument, yet the entries are found
		// under their own "/sd/" and "/as/" names.
		FileUtil.inst().addPackageRes("pack.dat", "pk/");
		FileUtil.inst().addPackageRes("pack.pak", "pk/");

		// Tail is read both before and after the 20000-byte head and hero, so results must not
		// depend on the order or size of earlier reads.
		for (String dir : new String[] {"sd", "as"}) {
			assertEquals("boss", new String(FileUtil.inst().getFileDataFromRes("/" + dir + "/tail.txt")));
			assertEquals(20000, FileUtil.inst().getFileDataFromRes("/" + dir + "/head.txt").length);
			assertEquals("hero", new String(FileUtil.inst().getFileDataFromRes("/" + dir + "/hero.txt")));
			assertEquals("boss", new String(FileUtil.inst().getFileDataFromRes("/" + dir + "/tail.txt")));
		}
		// A name found in neither archive gives null.
		assertNull(FileUtil.inst().getFileDataFromRes("/c.txt"));
	}

	@Test
	public void getFileDataGunzipsOnRequest() throws Exception {
		byte[] plain = "hello gzip".getBytes();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(plain);
		}
		write(sd("new/c.gz"), bos.toByteArray());

		// With the flag set the content comes back gunzipped; without it, the raw file bytes are
		// returned.
		assertArrayEquals(plain, util.getFileData("c.gz", true));
		assertArrayEquals(bos.toByteArray(), util.getFileData("c.gz"));
	}

	@Test
	public void missingFileGivesNull() {
		assertNull(util.getFileData("missing.txt"));
		assertNull(util.getFileStream("missing.txt"));
		assertNull(util.toFullPath("missing.txt"));
	}
}
