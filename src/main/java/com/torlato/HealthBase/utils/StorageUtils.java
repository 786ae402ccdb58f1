/*
 * Saves and loads single objects with Java serialization, in app-private files whose names are the
 * given keys.
 */
package com.torlato.HealthBase.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象的本地存储：以key为文件名序列化到应用私有目录
 */
public class StorageUtils {

	/**
	 * 保存对象，object为null时删除已存的
	 */
	public static void save(Context context, Object object, String key) {
		if (object == null) {
			context.deleteFile(key);
			return;
		}
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file. The object must be Serializable, and any
			// failure is printed but not rethrown.
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取对象，没有存过时抛出FileNotFoundException
	 */
	public static Object load(Context context, String key) throws Exception {
		// Unlike save, this lets failures propagate; a class that no longer matches the stored
		// form fails in readObject.
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 是否有SD卡
	 */
	public static boolean isExitsSdcard() {
		// A card mounted read-only reports a different state, so this returns false for it.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
