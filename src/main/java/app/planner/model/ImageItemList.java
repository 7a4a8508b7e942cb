/*
 * Parcelable list of map image items with three text labels. The parcel starts with a byte flag, 1
 * when the list is present and 0 when it is null. Then come the list and the three labels in
 * order. The Parcel constructor reads the data back in the same order, so the writer and the
 * reader must change together.
 */
package app.planner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImageItemList implements Parcelable {
    public ArrayList<MapImageItem> items;
    /**
     * Labels start empty; a parcel that carries null labels restores them as null.
     */
    public String firstLabel = "";
    public String secondLabel = "";
    public String thirdLabel = "";

    public static final Creator<ImageItemList> CREATOR = new Creator<ImageItemList>() {
        @Override
        public ImageItemList createFromParcel(Parcel in) {
            return new ImageItemList(in);
        }

        @Override
        public ImageItemList[] newArray(int size) {
            return new ImageItemList[size];
        }
    };

    public ImageItemList(ArrayList<MapImageItem> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (items == null) {
            dest.writeByte((byte) 0);
        }
        else {
            dest.writeByte((byte) 1);
            dest.writeList(items);
        }
        dest.writeString(firstLabel);
        dest.writeString(secondLabel);
        dest.writeString(thirdLabel);
    }

    @SuppressWarnings("unchecked")
    public ImageItemList(Parcel in) {
        byte bItems = in.readByte();
        if (bItems == 1) {
            items = new ArrayList<>();
            // The class loader of MapImageItem lets readList rebuild the item entries.
            in.readList(items, MapImageItem.class.getClassLoader());
        }
        else {
            items = null;
        }
        firstLabel = in.readString();
        secondLabel = in.readString();
        thirdLabel = in.readString();
    }
}
