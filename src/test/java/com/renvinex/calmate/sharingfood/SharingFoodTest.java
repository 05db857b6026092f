/*
 * Tests the sharing-food widgets against a local SharingServer that holds per-owner JSON payloads
 * and images, counts widget requests and can answer with errors. Widgets are placed through
 * WidgetHost, and credentials are written to the sharing_food preferences. Refreshes are either
 * awaited through WorkScheduler or run directly on SharingFoodRefreshWorker. The tests check what
 * is fetched, what SharingFoodRepository stores and what each view draws. They also check how
 * failures reach the output data, the stored session and the scheduled work. Each test gets a
 * fresh server expecting token-1, closed afterwards.
 */
package com.renvinex.calmate.sharingfood;

import static com.renvinex.calmate.WidgetHost.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvinex.calmate.R;
import com.renvinex.calmate.WidgetHost;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharingserver.SharingServer;
import work.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class SharingFoodTest {
    private SharingServer server;

    @Before
    public void startServer() throws Exception {
        server = new SharingServer("token-1");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Stores session-1, the given API base and token-1 as one JSON string under credentials.
     * Pointing the base at a closed port, or at a server expecting another token, is how the
     * failure test provokes errors.
     */
    private void signIn(String apiBase) throws Exception {
        context().getSharedPreferences("sharing_food", Context.MODE_PRIVATE).edit()
            .putString("credentials", new JSONObject().put("session", "session-1")
                .put("apiBase", apiBase).put("token", "token-1").toString())
            .commit();
    }

    /**
     * Builds one owner's snapshot for today: state, calories, and a user with a blue avatar
     * uploaded to the server. Only when meal is non-null is a latest record added, with meal type
     * 2, a red sticker image, an empty image_url and the calorie string 230.25.
     */
    private String payload(String state, int calories, String meal) throws Exception {
        JSONObject json = new JSONObject()
            .put("date", SharingFoodData.today())
            .put("state", state)
            .put("user", new JSONObject().put("avatar", server.putImage("avatar.png", png(Color.BLUE)))
                .put("nickname", "Ann"))
            .put("food_calories", calories);
        if (meal != null) {
            json.put("latest_record", new JSONObject().put("name", meal).put("calories", "230.25")
                .put("meal_type", 2).put("sticker_url", server.putImage("sticker.png", png(Color.RED)))
                .put("image_url", ""));
        }
        return json.toString();
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits until the scheduler has no pending refresh of the owner left. */
    private static void awaitRefresh(String owner) throws InterruptedException {
        WorkScheduler scheduler = WorkScheduler.getInstance(context());
        // Polls every 50 ms for at most 200 rounds, about 10 seconds, until the unique work name
        // cal_sharing_food_ plus owner leaves the scheduler, then fails if it is still there.
        for (int i = 0; i < 200 && scheduler.isScheduled("cal_sharing_food_" + owner); i++) {
            Thread.sleep(50);
        }
        assertFalse(scheduler.isScheduled("cal_sharing_food_" + owner));
    }

    private static Worker.Result run(String mode, String owner, int attempt) {
        // Puts the mode, the owner, session-1, a ticket freshly requested from the repository for
        // that owner, and today's day into the input. attempt travels in the worker parameters, so
        // a test can choose the attempt on which a failure happens.
        Data input = new Data.Builder().putString("mode", mode).putString("owner", owner)
            .putString("session", "session-1")
            .putString("ticket", new SharingFoodRepository(context()).requestTicket(owner))
            .putString("day", SharingFoodData.today()).a();
        return new SharingFoodRefreshWorker(context(), new WorkerParameters(input, attempt)).w();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetsFetchAndDrawTheirOwnersSnapshots() throws Exception {
        // mine has a recorded meal, and friend has a hidden state with no meal, which the friend
        // view must show as the f0 string.
        server.putWidget("mine", payload("record", 521, "Noodles"));
        server.putWidget("friend", payload("hidden", 0, null));
        signIn(server.apiBase());

        // The launcher resizes the new instance at once: its redraw must not cancel the refresh.
        int mine = WidgetHost.place(MySharingFoodWidget.class);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
        WidgetHost.changeOptions(MySharingFoodWidget.class, mine, size);
        awaitRefresh("mine");
        int friend = WidgetHost.place(FriendSharingFoodWidget.class);
        awaitRefresh("friend");

        assertEquals("Noodles", new SharingFoodRepository(context()).loadSnapshot("mine")
            .getJSONObject("latest_record").getString("name"));
        View mineView = WidgetHost.view(mine);
        assertEquals("521", text(mineView, R.id.U));
        assertEquals("Noodles", text(mineView, R.id.O));
        // The record's calorie string 230.25 is shown rounded to one decimal, 230.3 kcal.
        assertEquals("230.3 kcal", text(mineView, R.id.M));
        Bitmap sticker = ((BitmapDrawable) ((ImageView) mineView.findViewById(R.id.N)).getDrawable()).getBitmap();
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        assertEquals(context().getString(R.string.f0), text(WidgetHost.view(friend), R.id.T));
    }

    @Test
    public void comparisonWidgetDrawsMineAgainstFriendInTheChosenUnit() throws Exception {
        // The comparison widget reads its unit from the sharing_comparison preferences; rice
        // selects the icon whose centre colour is sampled below.
        context().getSharedPreferences("sharing_comparison", Context.MODE_PRIVATE).edit()
            .putString("unit", "rice").commit();
        server.putWidget("mine", payload("record", 230, "Rice"));
        server.putWidget("friend", payload("empty", 0, null));
        signIn(server.apiBase());

        int id = WidgetHost.place(SharingComparisonWidget.class);
        awaitRefresh("mine");
        awaitRefresh("friend");
        // Placed alone, it keeps the periodic and rollover refreshes scheduled.
        assertTrue(WorkScheduler.getInstance(context()).isScheduled(WidgetRefresher.PERIODIC_WORK));
        assertTrue(WorkScheduler.getInstance(context()).isScheduled(WidgetRefresher.ROLLOVER_WORK));

        Bitmap card = ((BitmapDrawable) ((ImageView) WidgetHost.view(id).findViewById(R.id.q))
            .getDrawable()).getBitmap();
        Bitmap rice = BitmapFactory.decodeResource(context().getResources(), R.drawable.g);
        int riceColor = rice.getPixel(rice.getWidth() / 2, rice.getHeight() / 2);
        // One rice icon sits at the centre slot of the bottom row of each panel (x 48 to 96,
        // y 252 to 300 in 338 design units, drawn three times larger): mine has one, friend none.
        assertEquals(riceColor, card.getPixel((173 + 72) * 3, 276 * 3));
        // Slot centre x is (48 + 96) / 2 = 72 and y is (252 + 300) / 2 = 276, so mine's panel at
        // offset 173 is sampled at (735, 828) and friend's at offset 20 at (276, 828).
        assertNotEquals(riceColor, card.getPixel((20 + 72) * 3, 276 * 3));
    }

    @Test
    public void refreshesPublishOnceAndRenderRunsDrawTheStoredSnapshot() throws Exception {
        // The placement refresh runs before sign-in, so the server has counted no widget request
        // when the periodic run starts.
        int id = WidgetHost.place(MySharingFoodWidget.class);
        awaitRefresh("mine");
        server.putWidget("mine", payload("record", 521, "Noodles"));
        server.putWidget("friend", payload("record", 300, "Bread"));
        signIn(server.apiBase());

        // A periodic run fetches only the owners that have widgets.
        assertTrue(run("periodic", null, 0) instanceof Worker.Result.c_2);
        assertEquals(1, server.widgetRequests());
        assertEquals("Noodles", text(WidgetHost.view(id), R.id.O));

        // A direct refresh of mine reports published as true in its output and makes the server's
        // second widget request.
        Worker.Result result = WidgetRefresher.refreshOwner(context(), "mine", false).get(10, TimeUnit.SECONDS);
        assertEquals(true, result.getOutputData().getKeyValueMap().get("published"));
        assertEquals(2, server.widgetRequests());

        server.putWidget("mine", payload("record", 600, "Soup"));
        // A render run draws only the stored snapshot: the new Soup payload is neither fetched,
        // since the count stays 2, nor shown.
        run("render", "mine", 0);
        assertEquals(2, server.widgetRequests());
        assertEquals("Noodles", text(WidgetHost.view(id), R.id.O));
    }

    @Test
    public void failuresMapToRetriesOutputDataAndSignOut() throws Exception {
        int mine = WidgetHost.place(MySharingFoodWidget.class);
        awaitRefresh("mine");
        int friend = WidgetHost.place(FriendSharingFoodWidget.class);
        awaitRefresh("friend");
        signIn(server.apiBase());

        // No payload is stored for mine on this server, so the 404 comes back as output data with
        // domain, code and field response, and the view shows the j0 string.
        Map<String, Object> unbound = run("refresh", "mine", 0).getOutputData().getKeyValueMap();
        assertEquals("SharingFood.http", unbound.get("domain"));
        assertEquals(404, unbound.get("code"));
        assertEquals("response", unbound.get("field"));
        assertEquals(context().getString(R.string.j0), text(WidgetHost.view(mine), R.id.T));

        server.putError("mine", 500);
        // The same 500 gives a b_2 result at attempt 1 but output data carrying code 500 at
        // attempt 2.
        assertTrue(run("refresh", "mine", 1) instanceof Worker.Result.b_2);
        assertEquals(500, run("refresh", "mine", 2).getOutputData().getKeyValueMap().get("code"));

        int port = Integer.parseInt(server.apiBase().replaceAll("\\D+$", "").replaceAll(".*:", ""));
        server.close();
        signIn("https://127.0.0.1:" + port + "/");
        assertTrue(run("refresh", "mine", 0) instanceof Worker.Result.b_2);

        // A server created with another-token rejects token-1. The 401 at attempt 2 clears the
        // stored session, switches friend to the g0 string and cancels the periodic work that was
        // scheduled just before.
        server = new SharingServer("another-token");
        signIn(server.apiBase());
        server.putWidget("mine", payload("empty", 0, null));
        assertTrue(WorkScheduler.getInstance(context()).isScheduled(WidgetRefresher.PERIODIC_WORK));
        Map<String, Object> signedOut = run("refresh", "mine", 2).getOutputData().getKeyValueMap();
        assertEquals(401, signedOut.get("code"));
        assertNull(new SharingFoodRepository(context()).loadSession());
        assertEquals(context().getString(R.string.g0), text(WidgetHost.view(friend), R.id.T));
        assertFalse(WorkScheduler.getInstance(context()).isScheduled(WidgetRefresher.PERIODIC_WORK));
    }
}
