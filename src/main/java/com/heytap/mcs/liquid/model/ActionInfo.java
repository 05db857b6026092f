/*
 * An action that a SeedingRequest names as its source or target, carried as a Parcelable.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ActionInfo implements Parcelable {

    public ActionInfo() {
    }

    public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
        @Override
        public ActionInfo createFromParcel(Parcel parcel) {
            return new ActionInfo();
        }

        @Override
        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
    }
}
