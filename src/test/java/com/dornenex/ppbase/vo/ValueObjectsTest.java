/*
 * Robolectric tests for value objects that cross process or JSON boundaries. One test sends
 * parcelables through a real Parcel with roundTrip and checks their fields come back. The others
 * check that enum entry lists keep declaration order and types, that setters throw on null without
 * changing state, and that DeviceAdvanceHelper treats a null config as unsupported.
 */
package com.dornenex.ppbase.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import callback.SeedingCallback;

import com.heytap.mcs.liquid.model.ActionInfo;
import com.heytap.mcs.liquid.model.ActionResult;
import com.heytap.mcs.liquid.model.SeedingRequest;
import com.heytap.mcs.liquid.model.SeedingRequestResult;
import com.lorvodex.xhssharesdk.model.sharedata.XhsShareAppendInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueObjectsTest {

    /**
     * Writes the value, rewinds to position 0 and reads it back with the creator.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The reader must consume exactly what the writer produced, so a field that is written but
        // not read, or read twice, fails here even when the checked fields match.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelablesComeBackWithTheirFields() throws Exception {
        assertEquals(7, roundTrip(new ActionResult(7), ActionResult.CREATOR).resultCode);

        // The callback is a binder stub, and assertSame below requires the round trip to return
        // this very object, not a copy.
        SeedingCallback callback = new SeedingCallback.Stub() {};
        SeedingRequest request = roundTrip(new SeedingRequest("app", "req-1", 2, "pkg", "phone", "Cal",
            3, "trace", new ActionInfo(), new ActionInfo(), 5, callback), SeedingRequest.CREATOR);
        assertEquals("req-1", request.getRequestId());
        assertEquals("trace", request.getTraceId());
        assertTrue(request.getSourceAction() != null && request.getTargetAction() != null);
        assertEquals(5, request.getPriority());
        assertSame(callback, request.getCallback());
        // A request built with the no-argument constructor must still round-trip, coming back with
        // a null callback.
        assertNull(roundTrip(new SeedingRequest(), SeedingRequest.CREATOR).getCallback());

        SeedingRequestResult result = roundTrip(
            new SeedingRequestResult(true, "req-1", "trace", 4, 6), SeedingRequestResult.CREATOR);
        assertTrue(result.isSuccess());
        // Comparing two lists checks all four fields in one assertion, with the status values
        // boxed before comparison.
        assertEquals(Arrays.asList("req-1", "trace", 4, 6),
            Arrays.asList(result.requestId, result.traceId, result.currentStatus, result.verifyStatus));

        XhsShareAppendInfo info = new XhsShareAppendInfo();
        info.setTaskId("task");
        info.setTimeStamp(1700000000000L);
        info.setSignature("sig");
        info.setEntityId("entity");
        XhsShareAppendInfo copy = roundTrip(info, XhsShareAppendInfo.CREATOR);
        // Equal JSON strings stand in for equality of every field, since the assertions after it
        // read only two of them back.
        assertEquals(info.toJsonString(), copy.toJsonString());
        JSONObject json = new JSONObject(copy.toJsonString());
        assertEquals(1700000000000L, json.getLong("timeStamp"));
        assertEquals("entity", json.getString("entityId"));
    }

    @Test
    public void enumEntriesFollowDeclarationOrderWithTheirTypes() {
        assertEquals(Arrays.asList(PPScaleStateWeightType.values()), PPScaleStateWeightType.getEntries());
        // The entry at index 3 must report type 3, tying list position to the type value.
        assertEquals(3, PPScaleStateWeightType.getEntries().get(3).getType());
        assertEquals(PPScaleFootState.PPScaleFootStateMeasurementFailed, PPScaleFootState.getEntries().get(4));
        assertEquals(5, PPScaleFootState.getEntries().size());
    }

    @Test
    public void nullSetterThrowsAndKeepsTheOldState() {
        PPScaleState state = new PPScaleState();
        state.setPowerType(PPScaleStatePowerType.PP_SCALE_STATE_POWER_ON);
        // The NullPointerException must leave the previously set power state unchanged.
        assertThrows(NullPointerException.class, () -> state.setPowerType(null));
        assertEquals(PPScaleStatePowerType.PP_SCALE_STATE_POWER_ON, state.getPowerType());

        PPFoodScaleState food = new PPFoodScaleState();
        // The default weight type is recorded first, so the test holds whatever that default is.
        PPScaleStateWeightType before = food.getWeightType();
        assertThrows(NullPointerException.class, () -> food.setWeightType(null));
        assertEquals(before, food.getWeightType());
    }

    @Test
    public void deviceAdvanceHelperReadsNullAsUnsupported() {
        DeviceAdvanceHelper helper = DeviceAdvanceHelper.INSTANCE;
        // A null config reads as zero history days and no support for either feature.
        assertEquals(0, helper.getHistoricalDays(null));
        assertFalse(helper.isSupportHistory(null));
        assertFalse(helper.isSupportNickname(null));

        DeviceAdvancedConfig config = new DeviceAdvancedConfig();
        config.historicalDays = 30;
        config.supportNickname = 1;
        assertEquals(30, helper.getHistoricalDays(config));
        // Only the value 2 enables nicknames; 1 reads as unsupported.
        assertFalse(helper.isSupportNickname(config));
        config.supportNickname = 2;
        assertTrue(helper.isSupportNickname(config));
    }
}
