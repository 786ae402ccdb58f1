package com.torlato.health4patient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;

/**
 * The device's media provider, as far as starting the camera needs it (Robolectric has none): for an app
 * targeting below 30 the platform turns a file:// EXTRA_OUTPUT into a content Uri through MediaStore.scanFile.
 * And the pictures the camera, gallery or crop app would write.
 */
public class MediaScanner extends ContentProvider {
	private static final AtomicInteger next = new AtomicInteger();
	private static final Map<String, String> files = new ConcurrentHashMap<>();
	/** A 1×1 PNG. */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/** Makes it the media provider of this test's device; call before the app opens the camera. */
	public static void register() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The file behind the camera intent's EXTRA_OUTPUT: where the camera app writes its photo. */
	public static File cameraOutput(Intent camera) {
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return new File(files.get(out.toString()));
	}

	/** Writes a small PNG picture to the file (as a camera, the gallery or the crop screen would). */
	public static File png(File f) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
		return f;
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Uri uri = Uri.parse("content://media/external/images/media/" + next.incrementAndGet());
		files.put(uri.toString(), path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String s, String[] a) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String s, String[] a) {
		return 0;
	}
}
