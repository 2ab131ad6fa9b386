package com.cylevik.always.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's private files, one object per file name.
 */
public class FileHandler {

	private Context context;

	public FileHandler(Context context) {
		this.context = context;
	}

	/**
	 * Serializes the object into the private file of that name, replacing what it held.
	 */
	public void createFile(Object object, String name) {
		try {
			// MODE_PRIVATE truncates, so the old contents are gone even when writing fails.
			FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			try {
				// The object and everything it refers to must be Serializable, or writeObject
				// throws.
				out.writeObject(object);
			} finally {
				// Closing the object stream also closes the file stream.
				out.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller cannot tell the file was not written.
			Logger.l("FileHandler", e);
		}
	}

	/**
	 * Reads back the object of that file; null when the file is absent or unreadable.
	 */
	public Object getObjectFromFile(String name) {
		try {
			FileInputStream fis = context.openFileInput(name);
			ObjectInputStream in = new ObjectInputStream(fis);
			try {
				// The caller casts the result; the stored class must still be loadable.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.l("FileHandler", e);
			return null;
		}
	}
}
