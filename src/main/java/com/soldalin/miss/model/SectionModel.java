/*
 * Holds one forum section (id, name, image URL, info text and a today count). Being Parcelable
 * lets it pass between Android components, with writeToParcel and CREATOR handling the five fields
 * in matching order.
 */
package com.soldalin.miss.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionModel implements Parcelable {

	public int forum_id;
	public String forum_name;
	public String forum_img_url;
	public String forum_info;
	public int todaycount;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order and type of each write must match the reads in createFromParcel exactly,
		// because the Parcel is read positionally. An int read where a string was written would
		// corrupt every later field.
		dest.writeInt(forum_id);
		dest.writeString(forum_name);
		dest.writeString(forum_img_url);
		dest.writeString(forum_info);
		dest.writeInt(todaycount);
	}
	
	public static final Parcelable.Creator<SectionModel> CREATOR = new Creator<SectionModel>() {
		
		@Override
		public SectionModel[] newArray(int size) {
			return new SectionModel[size];
		}
		
		@Override
		public SectionModel createFromParcel(Parcel source) {
			// Rebuilds a section by reading the fields back in the order writeToParcel wrote them.
			SectionModel temp = new SectionModel();
			temp.forum_id = source.readInt();
			temp.forum_name = source.readString();
			temp.forum_img_url = source.readString();
			temp.forum_info = source.readString();
			temp.todaycount = source.readInt();
			return temp;
		}
	};
}
