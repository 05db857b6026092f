/*
 * The local store of the food-sharing widgets, in SharedPreferences "sharing_food": the signed-in
 * credentials (JSON with session, apiBase and token, written by the app at sign-in), one snapshot
 * per owner type and the ticket last issued for each owner. A ticket names one refresh: only the
 * refresh holding the current ticket of the current session may store a snapshot or a failure.
 * Everything runs under LOCK, which the widgets also hold while they compare and draw.
 */
package com.renvinex.calmate.sharingfood;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharingFoodRepository {
    public static final Object LOCK = new Object();

    private final SharedPreferences prefs;

    public SharingFoodRepository(Context context) {
        this.prefs = context.getApplicationContext()
            .getSharedPreferences("sharing_food", Context.MODE_PRIVATE);
    }

    /** The stored credentials, or null when signed out or unreadable. */
    public JSONObject loadSession() {
        synchronized (LOCK) {
            try {
                JSONObject credentials = new JSONObject(prefs.getString("credentials", ""));
                return credentials.optString("session").isEmpty() ? null : credentials;
            } catch (JSONException exception) {
                return null;
            }
        }
    }

    /**
     * The stored snapshot of the owner while it belongs to the current session and to today;
     * otherwise an empty one, with status loggedOut when nobody is signed in.
     */
    public JSONObject loadSnapshot(String owner) throws SharingFoodData.Failure {
        synchronized (LOCK) {
            JSONObject credentials = loadSession();
            if (credentials == null) {
                return SharingFoodData.createEmptySnapshot("loggedOut");
            }
            try {
                JSONObject snapshot = new JSONObject(prefs.getString("snapshot_" + owner, "{}"));
                if (credentials.optString("session").equals(snapshot.optString("session"))
                        && SharingFoodData.today().equals(snapshot.optString("date"))) {
                    return snapshot;
                }
            } catch (JSONException exception) {
                // An unreadable snapshot counts as none.
            }
            return SharingFoodData.createEmptySnapshot("empty");
        }
    }

    public JSONObject getSnapshot(String owner) throws SharingFoodData.Failure {
        return loadSnapshot(owner);
    }

    /** Issues a new ticket for the owner; any ticket issued before it stops being current. */
    public String requestTicket(String owner) {
        String ticket = UUID.randomUUID().toString();
        synchronized (LOCK) {
            prefs.edit().putString("ticket_" + owner, ticket).commit();
        }
        return ticket;
    }

    public boolean verifyTicket(String session, String owner, String ticket, String date) {
        synchronized (LOCK) {
            JSONObject credentials = loadSession();
            return credentials != null
                && credentials.optString("session").equals(session)
                && ticket.equals(prefs.getString("ticket_" + owner, null))
                && SharingFoodData.today().equals(date);
        }
    }

    /** Stores the snapshot, stamped with session, ticket and savedAt, if the ticket is current. */
    public boolean publishSnapshot(String session, String owner, String ticket, JSONObject snapshot)
            throws SharingFoodData.Failure {
        synchronized (LOCK) {
            if (!verifyTicket(session, owner, ticket, snapshot.optString("date"))) {
                return false;
            }
            store(session, owner, ticket, snapshot);
            return true;
        }
    }

    /**
     * Stores what a failed refresh leaves on the widget: a 401 signs out, a 404 means the owner is
     * not bound, anything else is failed.
     */
    public void recordFailure(String session, String owner, String ticket, String date,
            SharingFoodData.Failure failure) throws SharingFoodData.Failure {
        synchronized (LOCK) {
            if (!verifyTicket(session, owner, ticket, date)) {
                return;
            }
            boolean http = failure.domain.endsWith(".http");
            if (http && failure.code == 401) {
                prefs.edit().remove("credentials").commit();
                return;
            }
            String status = http && failure.code == 404 ? "unbound" : "failed";
            store(session, owner, ticket, SharingFoodData.createEmptySnapshot(status));
        }
    }

    public void clearSnapshot(String owner) {
        synchronized (LOCK) {
            prefs.edit().remove("snapshot_" + owner).remove("ticket_" + owner).commit();
        }
    }

    /** Whether the stored snapshot of the owner is the one of that session, ticket and day. */
    public boolean isRecordCurrent(String session, String owner, String ticket, String date)
            throws SharingFoodData.Failure {
        synchronized (LOCK) {
            JSONObject stored = loadSnapshot(owner);
            return session.equals(stored.optString("session"))
                && ticket.equals(stored.optString("ticket"))
                && date.equals(stored.optString("date"));
        }
    }

    private void store(String session, String owner, String ticket, JSONObject snapshot)
            throws SharingFoodData.Failure {
        try {
            snapshot.put("session", session)
                .put("ticket", ticket)
                .put("savedAt", System.currentTimeMillis());
        } catch (JSONException exception) {
            throw new SharingFoodData.Failure("SharingFood.store", 2, "snapshot", exception);
        }
        prefs.edit().putString("snapshot_" + owner, snapshot.toString()).commit();
    }
}
