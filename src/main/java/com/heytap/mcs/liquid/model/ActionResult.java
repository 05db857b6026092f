/*
 * Carries a single integer result code across processes as an Android Parcelable.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ActionResult implements Parcelable {

    public int resultCode;

    public ActionResult(){

    }

    public ActionResult(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Reads back the one int that writeToParcel writes; adding a field means changing both methods
     * in the same order.
     */
    public ActionResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
    }

    public static final Parcelable.Creator<ActionResult> CREATOR = new Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel parcel) {
            return new ActionResult(parcel);
        }

        @Override
        public ActionResult[] newArray(int size) {
            return new ActionResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeInt(resultCode);
    }
}
