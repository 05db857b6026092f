/*
 * Describes a seeding request that travels between processes as a Parcelable: app and device
 * identity strings, request and trace ids, a source and a target ActionInfo, type, priority,
 * version and a SeedingCallback. The sender fills it through the long constructor or the setters
 * and calls writeToParcel. The receiver rebuilds it through CREATOR and the Parcel constructor,
 * which must read the fields in exactly the order they were written. The callback crosses as a
 * binder, so the receiver gets an interface it can call rather than a copy of the sender's object.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

import callback.SeedingCallback;

import androidx.annotation.NonNull;

public class SeedingRequest implements Parcelable {
    /**
     * appId has no getter or setter; it is reached only through the public field, the constructor
     * and the parcel.
     */
    public String appId;
    public String requestId;
    public String traceId;
    public ActionInfo sourceAction;
    public ActionInfo targetAction;
    public String packageName;
    public String appName;
    public int type;
    public int priority;
    public SeedingCallback callback;
    public int version;
    public String deviceName;

    public SeedingRequest(){

    }

    public SeedingRequest(String appId, String requestId, int type, String packageName, String deviceName, String appName,int version, String traceId, ActionInfo sourceAction, ActionInfo targetAction, int priority, SeedingCallback callback) {
        this.appId = appId;
        this.requestId = requestId;
        this.type = type;
        this.packageName = packageName;
        this.deviceName = deviceName;
        this.appName = appName;
        this.version = version;
        this.traceId = traceId;
        this.sourceAction = sourceAction;
        this.targetAction = targetAction;
        this.priority = priority;
        this.callback = callback;
    }

    /**
     * Reads in write order, not declaration order: appId, requestId, type, packageName,
     * deviceName, appName, version, traceId, sourceAction, targetAction, priority, callback.
     * Swapping two reads of the same kind, such as two strings, would not fail but would silently
     * put values in the wrong fields.
     */
    public SeedingRequest(Parcel parcel) {
        this.appId = parcel.readString();
        this.requestId = parcel.readString();
        this.type = parcel.readInt();
        this.packageName = parcel.readString();
        this.deviceName = parcel.readString();
        this.appName = parcel.readString();
        this.version = parcel.readInt();
        this.traceId = parcel.readString();
        // ActionInfo's class loader is passed so the nested Parcelable's class can be found when
        // it is rebuilt.
        this.sourceAction = parcel.readParcelable(ActionInfo.class.getClassLoader());
        this.targetAction = parcel.readParcelable(ActionInfo.class.getClassLoader());
        this.priority = parcel.readInt();
        this.callback = SeedingCallback.Stub.asInterface(parcel.readStrongBinder());
    }

    public static final Creator<SeedingRequest> CREATOR = new Parcelable.Creator<SeedingRequest>() {
        @Override
        public SeedingRequest createFromParcel(Parcel parcel) {
            return new SeedingRequest(parcel);
        }

        @Override
        public SeedingRequest[] newArray(int size) {
            return new SeedingRequest[size];
        }
    };

    public ActionInfo getSourceAction() {
        return sourceAction;
    }

    public SeedingCallback getCallback() {
        return callback;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public ActionInfo getTargetAction() {
        return targetAction;
    }

    public int getPriority() {
        return priority;
    }

    public int getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setSourceAction(ActionInfo sourceAction) {
        this.sourceAction = sourceAction;
    }

    public void setCallback(SeedingCallback callback) {
        this.callback = callback;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTargetAction(ActionInfo targetAction) {
        this.targetAction = targetAction;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(this.appId);
        parcel.writeString(this.requestId);
        parcel.writeInt(this.type);
        parcel.writeString(this.packageName);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.appName);
        parcel.writeInt(this.version);
        parcel.writeString(this.traceId);
        // Each ActionInfo is written together with its class name so readParcelable can rebuild
        // it; the flags are passed on unchanged.
        parcel.writeParcelable(this.sourceAction, flags);
        parcel.writeParcelable(this.targetAction, flags);
        parcel.writeInt(this.priority);
        // Copying the field into a local before the null check makes the check and asBinder use
        // the same reference even if the field changes meanwhile; a null callback is written as a
        // null binder.
        SeedingCallback seedingCallback = this.callback;
        parcel.writeStrongBinder(seedingCallback != null ? seedingCallback.asBinder() : null);
    }
}
