/*
 * Scans DCIM and Pictures on external storage, including subfolders, and keeps files whose names
 * end in a common image extension. It returns them newest first as picture models. The singleton
 * only stores the context given to init, and the scan does not use it.
 */
package com.soldalin.miss.utils;

import android.content.Context;
import android.os.Environment;

import com.soldalin.miss.model.ImageItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the pictures in the device's picture folders (DCIM and Pictures) on external storage.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** The pictures, newest first, with absolute paths; refresh is kept for callers, each call scans anew. */
	public List<ImageItemModel> getImagesList(boolean refresh) {
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are swapped so the sort runs by modification time, newest first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		List<ImageItemModel> list = new ArrayList<ImageItemModel>();
		for (File file : files) {
			list.add(new ImageItemModel(file.getAbsolutePath()));
		}
		return list;
	}

	private void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		// listFiles returns null for a missing or unreadable folder, and that folder is skipped.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else if (child.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
				files.add(child);
			}
		}
	}
}
