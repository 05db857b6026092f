/*
 * Reports the outcome of a seeding request across processes: a success flag, the request and trace
 * ids it answers, and two integer statuses. Values are set through the constructor or setters,
 * flattened by writeToParcel, and rebuilt by CREATOR through the Parcel constructor in the same
 * field order; toString gives a one-line summary.
 */
package com.heytap.mcs.liquid.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SeedingRequestResult implements Parcelable {

    public boolean success;

    public String requestId;

    public String traceId;


    public int currentStatus;

    public int verifyStatus;

    public SeedingRequestResult() {

    }

    public SeedingRequestResult(boolean success, String requestId, String traceId, int currentStatus, int verifyStatus) {
        this.success = success;
        this.requestId = requestId;
        this.traceId = traceId;
        this.currentStatus = currentStatus;
        this.verifyStatus = verifyStatus;
    }

    public SeedingRequestResult(Parcel in) {
        // The flag travels as one byte; any nonzero byte reads back as true, so the 1 or 0 written
        // below round-trips exactly.
        this.success = in.readByte() != 0;
        this.requestId = in.readString();
        this.traceId = in.readString();
        this.currentStatus = in.readInt();
        this.verifyStatus = in.readInt();
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    /**
     * Field order here must match the Parcel constructor: success, requestId, traceId,
     * currentStatus, verifyStatus. A default-constructed object writes false, two null strings and
     * two zeros.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeString(this.requestId);
        dest.writeString(this.traceId);
        dest.writeInt(this.currentStatus);
        dest.writeInt(this.verifyStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public static final Creator<SeedingRequestResult> CREATOR = new Creator<SeedingRequestResult>() {
        @Override
        public SeedingRequestResult createFromParcel(Parcel in) {
            return new SeedingRequestResult(in);
        }

        @Override
        public SeedingRequestResult[] newArray(int size) {
            return new SeedingRequestResult[size];
        }
    };

    @Override
    public String toString() {
        // The success field is labelled isSuccess, matching its getter name rather than the field
        // name.
        return "SeedingRequestResult{" +
                "isSuccess=" + success +
                ", requestId='" + requestId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", currentStatus=" + currentStatus +
                ", verifyStatus=" + verifyStatus +
                '}';
    }
}
