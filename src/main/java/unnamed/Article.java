/*
 * Carries one article's three strings between screens as a Parcelable, as when ArticleAdapter
 * sends its whole list to the picture pages in an intent. writeToParcel and CREATOR must keep the
 * same order: title, then image URL, then courtesy. createFromParcel reads the strings back by
 * position straight into the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a category: its title, the URL of its image and who it is credited to.
 */
public class Article implements Parcelable {

    private final String title, imageUrl, courtesy;

    public Article(String title, String imageUrl, String courtesy) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.courtesy = courtesy;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCourtesy() {
        return courtesy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(courtesy);
    }

    /**
     * Java evaluates the three readString arguments from left to right, which pairs each read with
     * the field written in that position.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
