package com.Galrero.android.YoutubeRadio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one string (a url or a title) in a message's bundle between the controllers and the
 * service. The string is read from the parcel at once, since the callers recycle it right after.
 */
public class ServiceUrlString implements Parcelable {
	private String mString;

	public ServiceUrlString(Parcel in) {
		mString = in.readString();
	}

	public String getString() {
		return mString;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mString);
	}

	public static final Parcelable.Creator<ServiceUrlString> CREATOR = new Parcelable.Creator<ServiceUrlString>() {
		public ServiceUrlString createFromParcel(Parcel in) {
			return new ServiceUrlString(in);
		}

		public ServiceUrlString[] newArray(int size) {
			return new ServiceUrlString[size];
		}
	};
}
