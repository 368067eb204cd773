/*
 * Answers queries from a key=value file: no keys or no file gives an empty cursor, a listed key
 * gives one row per matching line, and every write throws.
 */
package com.google.android.gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the phone's Google services provider (content://com.google.android.gsf.gservices).
 * A query names its keys in the selection args and gets one row (key, value) for each key the
 * device holds; the values are the key=value lines of the device file
 * /data/data/com.google.android.gsf/gservices (from stubs/seed under stubs/device).
 */
public class GservicesProvider extends ContentProvider {

	static final String FILE = "/data/data/com.google.android.gsf/gservices";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
		if (selectionArgs == null) {
			return cursor;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(FILE))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				for (String key : selectionArgs) {
					if (eq > 0 && line.substring(0, eq).equals(key)) {
						cursor.addRow(new Object[] { key, line.substring(eq + 1) });
					}
				}
			}
		} catch (IOException e) {
			// No file: the device holds no values, so the cursor stays empty.
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
