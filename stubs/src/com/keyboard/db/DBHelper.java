package com.keyboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Stand-in for the emoticon keyboard library: stores emoticon sets and their emoticons in SQLite. */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "emoticons.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE emoticonset (name TEXT PRIMARY KEY, line INTEGER, row INTEGER, iconuri TEXT,"
				+ " itempadding INTEGER, verticalspacing INTEGER, showdelbtn INTEGER)");
		db.execSQL("CREATE TABLE emoticons (setname TEXT, position INTEGER, eventtype INTEGER, iconuri TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertEmoticonSet(EmoticonSetBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("emoticons", "setname = ?", new String[] { bean.name });
			ContentValues set = new ContentValues();
			set.put("name", bean.name);
			set.put("line", bean.line);
			set.put("row", bean.row);
			set.put("iconuri", bean.iconUri);
			set.put("itempadding", bean.itemPadding);
			set.put("verticalspacing", bean.verticalSpacing);
			set.put("showdelbtn", bean.showDelBtn ? 1 : 0);
			db.insertWithOnConflict("emoticonset", null, set, SQLiteDatabase.CONFLICT_REPLACE);
			for (int i = 0; i < bean.emoticonList.size(); i++) {
				EmoticonBean emoticon = bean.emoticonList.get(i);
				ContentValues values = new ContentValues();
				values.put("setname", bean.name);
				values.put("position", i);
				values.put("eventtype", emoticon.getEventType());
				values.put("iconuri", emoticon.getIconUri());
				values.put("content", emoticon.getContent());
				db.insert("emoticons", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<EmoticonSetBean> queryEmoticonSet(String... names) {
		return query(Arrays.asList(names));
	}

	public ArrayList<EmoticonSetBean> queryAllEmoticonSet() {
		return query(null);
	}

	private ArrayList<EmoticonSetBean> query(java.util.List<String> names) {
		SQLiteDatabase db = getReadableDatabase();
		String where = null;
		if (names != null) {
			where = "name IN (" + String.join(",", Collections.nCopies(names.size(), "?")) + ")";
		}
		ArrayList<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
		Cursor c = db.query("emoticonset", null, where, names == null ? null : names.toArray(new String[0]),
				null, null, "name");
		while (c.moveToNext()) {
			EmoticonSetBean set = new EmoticonSetBean(c.getString(0), c.getInt(1), c.getInt(2));
			set.setIconUri(c.getString(3));
			set.setItemPadding(c.getInt(4));
			set.setVerticalSpacing(c.getInt(5));
			set.setShowDelBtn(c.getInt(6) == 1);
			Cursor e = db.query("emoticons", new String[] { "eventtype", "iconuri", "content" }, "setname = ?",
					new String[] { set.name }, null, null, "position");
			while (e.moveToNext()) {
				set.emoticonList.add(new EmoticonBean(e.getLong(0), e.getString(1), e.getString(2)));
			}
			e.close();
			sets.add(set);
		}
		c.close();
		return sets;
	}

	public void cleanup() {
		close();
	}
}
