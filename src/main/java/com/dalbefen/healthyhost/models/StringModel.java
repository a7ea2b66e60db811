/*
 * Parcelable holder of an image URI string, a text string and two badge-click flags, so that it
 * can travel in Intents and Bundles. writeToParcel and the Parcel constructor must handle the
 * fields in the same order (imageUri, text, current flag, next flag), or the fields are restored
 * into the wrong places.
 */
package com.dalbefen.healthyhost.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StringModel implements Parcelable
{
    /**
     * Starts as an empty string, while text starts as null.
     */
    private String imageUri = new String();
    private String text;

    private boolean currentBadgeClick = false;
    private boolean nextBadgeClick = false;
    public StringModel()
    {

    }

    protected StringModel(Parcel in)
    {
        imageUri = in.readString();
        text = in.readString();
        // Each boolean is stored as one byte, 1 for true and 0 for false, to mirror writeToParcel.
        currentBadgeClick = in.readByte() != 0;
        nextBadgeClick = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(imageUri);
        dest.writeString(text);
        dest.writeByte((byte) (currentBadgeClick ? 1 : 0));
        dest.writeByte((byte) (nextBadgeClick ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR field. createFromParcel rebuilds an instance through the
     * Parcel constructor, and newArray allocates typed arrays.
     */
    public static final Creator<StringModel> CREATOR = new Creator<StringModel>()
    {
        @Override
        public StringModel createFromParcel(Parcel in)
        {
            return new StringModel(in);
        }

        @Override
        public StringModel[] newArray(int size)
        {
            return new StringModel[size];
        }
    };

    public String getImageUri()
    {
        return imageUri;
    }

    public void setImageUri(String imageUri)
    {
        this.imageUri = imageUri;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public boolean isCurrentBadgeClick()
    {
        return currentBadgeClick;
    }

    public void setCurrentBadgeClick(boolean currentBadgeClick)
    {
        this.currentBadgeClick = currentBadgeClick;
    }

    public boolean isNextBadgeClick()
    {
        return nextBadgeClick;
    }

    public void setNextBadgeClick(boolean nextBadgeClick)
    {
        this.nextBadgeClick = nextBadgeClick;
    }

}
