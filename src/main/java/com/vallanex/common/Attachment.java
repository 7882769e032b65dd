/*
 * Holds one media attachment (its type, Uri, identifier string and server and deleted flags) and
 * lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order: type, uri, UUID, then the two flags
 * as single bytes. Reordering either side shifts every later field. The platform uses CREATOR to
 * rebuild instances from a parcel.
 */
package com.vallanex.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {

    private int type = -1;
    private Uri uri = null;
    private String UUID = "";
    /**
     * These are the values expected in type, so a parcelled attachment carries 0 or 1 as its first
     * int.
     */
    public static int TYPE_IMAGE =0;
    public static int TYPE_VIDEO =1;
    private boolean isServerAttachment = false;

    private boolean isDeleted = false;

    public Attachment(int type, Uri uri){
        this.type = type;
        this.uri = uri;
        this.isServerAttachment = isServerAttachment;
        this.isDeleted = isDeleted;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isServerAttachment() {
        return isServerAttachment;
    }

    public void setIsServerAttachment(boolean serverAttachment) {
        isServerAttachment = serverAttachment;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // writeValue stores a type marker with the value, so a null uri comes back as null.
        // readValue needs a class loader to rebuild the Uri.
        dest.writeValue(uri);
        dest.writeString(UUID);
        // Each boolean is written as one byte, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isServerAttachment ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }



    public Attachment(Parcel in){
        type = in.readInt();
        uri = (Uri) in.readValue(Attachment.class.getClassLoader());
        UUID = in.readString();
        isServerAttachment = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
    }

    // To retrieve object in parcel
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
