/*
 * Holds one media entry's path, name, video flag, MIME type, thumbnail path, URI, date added, key,
 * width, height and selection flag, and carries it across Android Parcels. writeToParcel and the
 * Parcel constructor must handle the same eleven fields in the same order, and CREATOR hands
 * createFromParcel to that constructor.
 */
package org.obvivex.sysutillib.media;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItemRes implements Parcelable {
	public String filePath;
	public String fileName;
	public boolean isVideo;
	public String mimeType;
	public String thumbnailPath;
	public String uri;
	public long dateAdded;
	public String key = null;
	public int width;
	public int height;
	public boolean selected = false;

	public MediaItemRes() {
	}

	// 用于将你的对象方法写入外部提供的Parcel中
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.filePath);
		dest.writeString(this.fileName);
		// Booleans travel as one byte, 1 for true and 0 for false; the reader treats any nonzero
		// byte as true.
		dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
		dest.writeString(this.mimeType);
		dest.writeString(this.thumbnailPath);
		dest.writeString(this.uri);
		dest.writeLong(this.dateAdded);
		dest.writeString(this.key);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
	}

	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	// 并且定义一个名为CREATOR的static final属性，该属性对象需要实现Parcelable.Creator<T>接口
	public static final Parcelable.Creator<MediaItemRes> CREATOR = new Parcelable.Creator<MediaItemRes>() {
		public MediaItemRes createFromParcel(Parcel source) {
			return new MediaItemRes(source);
		}

		public MediaItemRes[] newArray(int size) {
			return new MediaItemRes[size];
		}
	};

	// 你的类将用于重建对象的，利用通过在writeToParcel(Parcel, int)中写入的数据。
	public MediaItemRes(Parcel in) {
		// Reads must match writeToParcel's order exactly; swapping any two would misread every
		// later field.
		this.filePath = in.readString();
		this.fileName = in.readString();
		this.isVideo = in.readByte() != 0;
		this.mimeType = in.readString();
		this.thumbnailPath = in.readString();
		this.uri = in.readString();
		this.dateAdded = in.readLong();
		this.key = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.selected = in.readByte() != 0;
	}
}
