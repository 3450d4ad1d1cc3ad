/*
 * An immutable value for one trending word that can travel between components as a Parcel. The
 * five strings are set once in the constructor. writeToParcel and CREATOR must keep the same field
 * order, because a Parcel is read back purely by position.
 */
package com.example.hotword.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One trending word: its search term, the row's title and subtitle, the page it opens and its thumbnail. */
public class HotWord implements Parcelable {

    private final String keyword;
    private final String title;
    private final String subtitle;
    private final String url;
    private final String imageUrl; // 以"//"开头，可为null

    public HotWord(String keyword, String title, String subtitle, String url, String imageUrl) {
        this.keyword = keyword;
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes follow the constructor's argument order; swapping two writes would swap those
        // fields on the reading side.
        dest.writeString(keyword);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeString(imageUrl);
    }

    public static final Creator<HotWord> CREATOR = new Creator<HotWord>() {
        @Override
        public HotWord createFromParcel(Parcel in) {
            // Each readString takes the next value in write order, and Java evaluates arguments
            // left to right, so keyword is read first.
            return new HotWord(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public HotWord[] newArray(int size) {
            return new HotWord[size];
        }
    };
}
