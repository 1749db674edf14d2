/*
 * Checks RFileHelper's lookup of resource ids by name through the app's R class, and its parsing
 * of localized strings files under res/localize on the SD card. setUp points the shared FileUtil
 * at "rfilehelper" with an empty search path and writes a strings file under values_CN. Each test
 * sets the default locale before calling setRFileClass, and the saved locale is restored
 * afterwards.
 */
package com.galvoria.loong.common;

import static org.junit.Assert.*;

import android.app.Activity;
import com.talritia.dmly.baidu.R;
import java.io.File;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.galvoria.loong.MidpRunner;

@RunWith(MidpRunner.class)
public class RFileHelperTest {
	private final Locale saved = Locale.getDefault();
	private RFileHelper helper;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		FileUtil fu = FileUtil.inst();
		fu.setActivity(activity);
		fu.setSDCardBasePath("rfilehelper");
		fu.addSDCardSearchPath("");
		FileUtilTest.write(new File(fu.getSDCardPath(), "res/localize/values_CN/strings.local"),
				" title =Hello\\nWorld\nk=a=b\nempty=\nnoequals\n".getBytes("UTF-8"));
		helper = RFileHelper.inst();
		helper.setActivity(activity);
	}

	@After
	public void tearDown() {
		Locale.setDefault(saved);
	}

	@Test
	public void idsAreLookedUpByNameInTheRClass() {
		helper.setRFileClass(R.class.getName());
		assertEquals(R.drawable.icon, helper.getDrawableId("icon"));
		// An unknown name, or the name of a drawable asked for as another type, gives -1.
		assertEquals(-1, helper.getDrawableId("nope"));
		assertEquals(-1, helper.getRawId("icon"));
		assertEquals(-1, helper.getArrayId("icon"));
	}

	@Test
	public void stringsFileIsParsedForChineseAndUnlistedLocales() {
		// France has no file of its own and also reads the CN file, as Simplified Chinese does.
		for (Locale locale : new Locale[] {Locale.SIMPLIFIED_CHINESE, Locale.FRANCE}) {
			Locale.setDefault(locale);
			helper.setRFileClass(R.class.getName());
			assertEquals("Hello\nWorld", helper.getString("title"));
			assertEquals("a", helper.getString("k"));
			assertEquals("", helper.getString("empty"));
			assertEquals("", helper.getString("noequals"));
		}
	}

	@Test
	public void taiwanLocaleReadsTheTaiwanFile() throws Exception {
		File base = new File(FileUtil.inst().getSDCardPath(), "res/localize");
		// Both files are present, but the Taiwan locale must pick the value_zh_rTW file.
		FileUtilTest.write(new File(base, "value_zh_rTW/strings.info"), "title=TW".getBytes("UTF-8"));
		FileUtilTest.write(new File(base, "values_en_rUS/strings.info"), "title=US".getBytes("UTF-8"));
		Locale.setDefault(Locale.TAIWAN);
		helper.setRFileClass(R.class.getName());
		assertEquals("TW", helper.getString("title"));
	}
}
