/*
 * Value object with four share fields: a task id, a timestamp, a signature and an entity id. It
 * can travel between components as a Parcel, or be rendered as a JSONObject or a JSON string. The
 * Parcel constructor and writeToParcel must agree on field order, since Parcel values carry no
 * names.
 */
package com.lorvodex.xhssharesdk.model.sharedata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.json.JSONObject;

@Keep
public class XhsShareAppendInfo implements Parcelable {

    /**
     * Lets the platform rebuild instances from a Parcel and allocate typed arrays, as Parcelable
     * requires.
     */
    public static final Creator<XhsShareAppendInfo> CREATOR = new Creator<XhsShareAppendInfo>() {
        public final XhsShareAppendInfo createFromParcel(Parcel parcel) {
            return new XhsShareAppendInfo(parcel);
        }

        public final XhsShareAppendInfo[] newArray(int size) {
            return new XhsShareAppendInfo[size];
        }
    };
    private String taskId;
    private long timeStamp;
    private String signature;
    private String entityId;

    public XhsShareAppendInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side shifts values into the
     * wrong fields.
     */
    public XhsShareAppendInfo(Parcel parcel) {
        this.taskId = parcel.readString();
        this.timeStamp = parcel.readLong();
        this.signature = parcel.readString();
        this.entityId = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getEntityId() {
        return this.entityId;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * A null string field is left out, because JSONObject.put removes the key for a null value.
     * Any exception yields an empty object instead of propagating.
     */
    public JSONObject toJsonForDeeplink() {
        try {
            JSONObject json = new JSONObject();
            json.put("taskId", this.taskId);
            json.put("timeStamp", this.timeStamp);
            json.put("signature", this.signature);
            json.put("entityId", this.entityId);
            return json;
        } catch (Exception unused) {
            return new JSONObject();
        }
    }

    /**
     * Never returns null, because toJsonForDeeplink returns an object in every case, at worst an
     * empty one.
     */
    public String toJsonString() {
        return toJsonForDeeplink().toString();
    }

    /**
     * The flags argument is ignored; fields go out as taskId, timeStamp, signature, entityId.
     */
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(this.taskId);
        parcel.writeLong(this.timeStamp);
        parcel.writeString(this.signature);
        parcel.writeString(this.entityId);
    }
}
