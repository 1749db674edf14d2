/*
 * Looks up Android resource IDs by reflecting over the nested classes of a named R class and
 * caches them in maps keyed by field name, then loads localized key=value text from a packaged
 * file. setActivity must be called before setRFileClass, because caching strings turns each ID
 * into text through the activity's resources. setRFileClass fills every cache once, and the
 * getters afterwards only read those maps, returning "" or -1 when the class did not load or the
 * name is absent.
 */
package com.galvoria.loong.common;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RFileHelper {
	// java反射实现

	private static RFileHelper instance = null;

	public static RFileHelper inst() {
		if (instance == null) {
			instance = new RFileHelper();
		}
		return instance;
	}

	private RFileHelper() {
	};

	/** 需要反射的类 */
	private Class<?> rfileClazz;
	/** 反射类内部的类Map */
	private Map<String, Class<?>> rfileMap;
	/** 反射字符串map */
	private Map<String, String> stringCache;
	/** 反射int数组(XML) */
	private Map<String, Integer> arrayCache;
	/** 反射资源 缓存 */
	private Map<String, Integer> rawCache;
	/** 反射图片 缓存 */
	private Map<String, Integer> drawableCache;

	/**
	 * Read only by cacheStrings, to resolve each string ID into its text.
	 */
	private Activity activity;

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置R文件完全限定名
	 * 
	 * @param rfileClass
	 */
	public void setRFileClass(String rfileClass) {
		try {
			// If this throws ClassNotFoundException, every later step is skipped and only a log
			// line is written, so on a first call all caches stay null.
			rfileClazz = Class.forName(rfileClass);
			Class<?>[] classes = rfileClazz.getDeclaredClasses();

			rfileMap = new HashMap<String, Class<?>>();

			for (Class<?> clazz : classes) {
				String name = clazz.getSimpleName();
				rfileMap.put(name, clazz);
			}

			// 缓存类型与Id
			cacheStrings();
			cacheRaws();
			cacheArrays();
			cacheDrawables();
			// Runs after cacheStrings and replaces stringCache with a fresh map, so getString then
			// sees only keys read from the localized file, not the R string values.
			cacheAssetsStrings("values/strings.info");
		} catch (ClassNotFoundException e) {
			LogUtil.e("RFileHelper", rfileClass + " not found");
		}
	}

	/**
	 * 获取string资源
	 * 
	 * @param stringName
	 * @return
	 */
	public String getString(String stringName) {
		// Gives "" both for an unknown name and when the R class never loaded.
		String ret = "";

		if (rfileClazz != null) {
			String str = stringCache.get(stringName);
			if (str != null) {
				ret = str;
			}
		}

		return ret;
	}

	/**
	 * 获取int 数组 资源 ID(TYPE:array, XML)
	 * 
	 * @param arrayName
	 * @return int 数组 ID
	 */
	public int getArrayId(String arrayName) {

		// Also gives -1 for a name whose field could not be read, because the cache stores -1 for
		// it.
		int ret = -1;

		if (rfileClazz != null) {
			Integer id = arrayCache.get(arrayName);
			if (id != null) {
				ret = id;
			}
		}

		return ret;
	}

	/**
	 * 获取 资源 ID(TYPE：raw)
	 * 
	 * @param rawName
	 * @return
	 */
	public int getRawId(String rawName) {

		// Same lookup rule as getArrayId, over the raw cache.
		int ret = -1;

		if (rfileClazz != null) {
			Integer id = rawCache.get(rawName);
			if (id != null) {
				ret = id;
			}
		}

		return ret;
	}

	/**
	 * @param drawableName
	 * @return
	 */
	public int getDrawableId(String drawableName) {
		// Same lookup rule as getArrayId, over the drawable cache.
		int ret = -1;

		if (rfileClazz != null) {
			Integer id = drawableCache.get(drawableName);
			if (id != null) {
				ret = id;
			}
		}

		return ret;
	}

	/**
	 * 缓存array资源ID
	 */
	private void cacheArrays() {
		if (rfileClazz != null) {
			// Built fresh on each call, and it stays empty when the R class has no nested "array"
			// class.
			arrayCache = new HashMap<String, Integer>();

			Class<?> classRArray = rfileMap.get("array");
			if (classRArray != null) {
				Field[] fields = classRArray.getDeclaredFields();
				int id = -1;
				for (Field field : fields) {
					String name = field.getName();
					try {
						// Static fields are read with a null receiver; a field that does not hold
						// an Integer fails the cast, which is caught and cached as -1.
						id = (Integer) field.get(null);
					} catch (Exception e) {
						id = -1;
						e.printStackTrace();
					}

					arrayCache.put(name, id);
				}
			}
		}
	}

	/**
	 * 缓存String
	 */
	private void cacheStrings() {
		if (rfileClazz != null) {
			stringCache = new HashMap<String, String>();

			Class<?> classRString = rfileMap.get("string");
			if (classRString != null) {
				Field[] fields = classRString.getDeclaredFields();
				int id = -1;
				for (Field field : fields) {
					String name = field.getName();
					try {
						id = (Integer) field.get(null);
					} catch (Exception e) {
						id = -1;
						e.printStackTrace();
					}

					String value = "";
					// -1 marks a field that could not be read, so no resource lookup happens and
					// "" is cached instead.
					if (id != -1)
						value = activity.getResources().getString(id);

					stringCache.put(name, value);
				}
			}
		}
	}

	/**
	 * 读取Assets中的文本
	 * 
	 * @param fileType 文件类型
	 */
	public void cacheAssetsStrings(final String fileType) {
		// Discards whatever the map held, including values cached by cacheStrings.
		stringCache = new HashMap<String, String>();
		String localeName = Locale.getDefault().toString();
		// Locale.toString gives forms like "zh_TW"; any locale not matched below keeps this
		// default file.
		String fileName = "values_CN/strings.local";

		if ("zh_CN".equals(localeName)) {
			fileName = "values_CN/strings.local";
		} else if ("zh_TW".equals(localeName)) {
			fileName = "value_zh_rTW/strings.info";
		} else if ("TW".equals(localeName)) {
			fileName = "values_en_rUS/strings.info";
		}

		try {
			// Any exception, such as the file being absent, is printed and leaves the map empty or
			// holding only the lines read so far.
			byte[] data = FileUtil.inst().getFileData("res/localize/" + fileName);

			// Decodes the bytes with the platform default charset.
			InputStreamReader inputReader = new InputStreamReader(new ByteArrayInputStream(data));

			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				if (line.contains("=")) {
					// split drops trailing empty parts, so "key=" yields one part and is skipped,
					// and "a=b=c" keeps only "b" as the value.
					String[] split = line.split("=");
					if (split != null && split.length >= 2) {
						String name = split[0];
						String value = split[1];

						// Only the key is trimmed; spaces around the value are kept.
						name = name.trim();
						value = formatText(value);

						stringCache.put(name, value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns each two-character sequence of a backslash followed by 'n' into a real newline, so
	 * "a\nb" written as four characters becomes "a", a newline and "b".
	 */
	private String formatText(final String text) {
		String str = "";

		int i = 0;
		for (i = 0; i < text.length() - 1; ++i) {
			if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n') {
				str += "\n";
				// Skips the 'n' that belongs to the pair.
				i += 1;
			} else {
				str += text.charAt(i);
			}
		}

		// 循环未处理最后一个字符时补上
		if (i == text.length() - 1) {
			// The loop ends at length-1 only when the last character was not consumed as part of a
			// pair: for "ab" it adds 'a', stops at i=1 and adds 'b' here, while for the three
			// characters a, \, n, i jumps to 3 and nothing is added; an empty string returns "".
			str += text.charAt(text.length() - 1);
		}

		return str;
	}

	/**
	 * 缓存raw资源 id
	 */
	private void cacheRaws() {
		if (rfileClazz != null) {
			rawCache = new HashMap<String, Integer>();

			Class<?> classRRaw = rfileMap.get("raw");
			if (classRRaw != null) {
				Field[] fields = classRRaw.getDeclaredFields();
				int id = -1;
				for (Field field : fields) {
					String name = field.getName();
					try {
						id = (Integer) field.get(null);
					} catch (Exception e) {
						id = -1;
						e.printStackTrace();
					}

					rawCache.put(name, id);
				}
			}
		}
	}

	/**
	 * 缓存图片id
	 */
	private void cacheDrawables() {
		if (rfileClazz != null) {
			drawableCache = new HashMap<String, Integer>();

			Class<?> classRDrawable = rfileMap.get("drawable");
			if (classRDrawable != null) {
				Field[] fields = classRDrawable.getDeclaredFields();
				int id = -1;
				for (Field field : fields) {
					String name = field.getName();
					try {
						id = (Integer) field.get(null);
					} catch (Exception e) {
						id = -1;
						e.printStackTrace();
					}

					drawableCache.put(name, id);
				}
			}
		}
	}

}
