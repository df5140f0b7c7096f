/*
 * Holds one banner entry, with an image URL, a description, a type code and a post reference. It
 * can travel in an Android Parcel: writeToParcel and CREATOR write and read the four fields in one
 * fixed order.
 */
package com.soldalin.miss.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdBannerModel implements Parcelable{
	
	public String banner_img_url;
	public String describe;
	public String type; //0:图片，1:超链接，2:帖子，3:作者分享
	public Data data;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel, because a Parcel is read back
		// by position. Reordering either side scrambles the values.
		dest.writeString(banner_img_url);
		dest.writeString(describe);
		dest.writeString(type);
		dest.writeSerializable(data);
	}
	
	public static final Creator<AdBannerModel> CREATOR = new Creator<AdBannerModel>() {

		@Override
		public AdBannerModel createFromParcel(Parcel source) {
			AdBannerModel temp = new AdBannerModel();
			temp.banner_img_url = source.readString();
			temp.describe = source.readString();
			temp.type = source.readString();
			temp.data = (Data) source.readSerializable();
			return temp;
		}

		@Override
		public AdBannerModel[] newArray(int size) {
			return new AdBannerModel[size];
		}
	};
	
	public class Data implements Serializable{
		public int postId;
		public int postUid;
	}
}
