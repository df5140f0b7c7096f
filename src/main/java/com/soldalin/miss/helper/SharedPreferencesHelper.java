/*
 * Reads and writes single values in one named preferences file opened in MODE_MULTI_PROCESS. Every
 * setter commits synchronously through a shared editor, and each getter returns a fixed default
 * when the key is missing: "" for strings, -1 for ints and 0.0 for floats. getPreferences reads
 * the same file again to collect a name and an age into a string map.
 */
package com.soldalin.miss.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesHelper {
	private String DataDomain = "jy11dw";
	private SharedPreferences preference;
	private Context context;
	/**
	 * One editor is created in the constructor and reused by every setter.
	 */
	SharedPreferences.Editor editor;

	public SharedPreferencesHelper(Context context) {
		this.context = context;
		this.preference = context.getSharedPreferences(DataDomain,Context.MODE_MULTI_PROCESS);
		this.editor = preference.edit();
    }
	
	public void setString(String key, String value) throws Exception{
    	// commit writes to disk before returning.
    	this.editor.putString(key, value).commit();
    }
	
	public String getString(String key) throws Exception{
    	return this.preference.getString(key, "");
    }

	public void setInt(String key, int value){ 
    	this.editor.putInt(key, value).commit();
    }
	
	/**
	 * @return 未保存时返回 -1
	 * @throws Exception
	 */
	public int getInt(String key) throws Exception{ 
    	return this.preference.getInt(key, -1);
    }

	public void setFloat(String key, Float value){ 
    	// A null Float throws NullPointerException when it is unboxed for putFloat.
    	this.editor.putFloat(key, value).commit();
    }
	
	public float getFloat(String key) throws Exception{ 
    	return this.preference.getFloat(key, 0.0f);
    }
	
	
	//读取多个变量
	public Map<String,String> getPreferences() {
		Map<String,String> maps = new HashMap<String, String>(); 
		SharedPreferences preference = this.context.getSharedPreferences(DataDomain, Context.MODE_PRIVATE);
		maps.put("name", preference.getString("name", ""));
		// An age that was never saved comes back as "0".
		maps.put("age", String.valueOf(preference.getInt("age", 0)));
		return maps;
	}
}
