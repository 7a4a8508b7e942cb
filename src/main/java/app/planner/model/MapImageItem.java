/*
 * Parcelable row of map image data: keys, a caption, a group index with a code derived from it,
 * and a bitmap with its size. writeToParcel and the Parcel constructor use the same field order,
 * so a new field must be added to both at the same place.
 */
package app.planner.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.BitmapUtils;

public class MapImageItem implements Parcelable {
    public long rowKey;
    public long rowOrder;
    public String caption;
    public int groupIndex;
    public int groupCode;
    public Bitmap image;
    public float imageHeight;
    public float imageWidth;

    public static final Creator<MapImageItem> CREATOR = new Creator<MapImageItem>() {
        @Override
        public MapImageItem createFromParcel(Parcel in) {
            return new MapImageItem(in);
        }

        @Override
        public MapImageItem[] newArray(int size) {
            return new MapImageItem[size];
        }
    };

    public MapImageItem(long rowKey, long rowOrder, String caption, int groupIndex, Bitmap image) {
        this.rowKey = rowKey;
        this.rowOrder = rowOrder;
        this.caption = caption;
        this.groupIndex = groupIndex;
        // The group code comes from the index through BitmapUtils.lightenColor. A parcel restores
        // the code as it was written and does not compute it again.
        groupCode = BitmapUtils.lightenColor(groupIndex);
        // The size is read from the bitmap before the bitmap is stored; without a bitmap, both
        // height and width are 0.
        this.imageHeight = image != null ? image.getHeight() : 0;
        this.imageWidth = image != null ? image.getWidth() : 0;
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowKey);
        dest.writeLong(rowOrder);
        dest.writeString(caption);
        dest.writeInt(groupIndex);
        dest.writeInt(groupCode);
        // writeValue writes the bitmap together with a type marker, so readValue in the Parcel
        // constructor can restore it or a null.
        dest.writeValue(image);
        dest.writeFloat(imageHeight);
        dest.writeFloat(imageWidth);
    }

    public MapImageItem(Parcel in) {
        rowKey = in.readLong();
        rowOrder = in.readLong();
        caption = in.readString();
        groupIndex = in.readInt();
        groupCode = in.readInt();
        image = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        imageHeight = in.readFloat();
        imageWidth = in.readFloat();
    }
}
