/*
 * Draws a side-by-side calorie comparison card for the friend and the local user as one bitmap,
 * and pushes it to every instance of this widget. A refresh loads both stored snapshots under the
 * repository lock. renderCard then paints the card in a fixed 338 by 354 design space scaled to
 * the target width, with drawAvatar and drawPanel filling each half. Each panel turns a calorie
 * total into food icons of the chosen unit: countItems gives the count, layoutIcons places them
 * and formatQuantity captions them. The unit comes from shared preferences and indexes the four
 * parallel food arrays.
 */
package com.renvinex.calmate.sharingfood;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.renvinex.calmate.MainActivity;
import com.renvinex.calmate.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SharingComparisonWidget extends AppWidgetProvider {

    /**
     * Side of the square avatar in design units; avatars start at y 20, so they end at 58.
     */
    private static final float AVATAR_SIZE = 38f;

    /**
     * Vertical offset in design units added to each icon placement's y, so a layoutIcons y of 124
     * is drawn at 252.
     */
    public static final float BAR_BASE = 128f;

    public static final float BAR_MAX_HEIGHT = 300f;

    /**
     * Unit keys matched against the stored preference; position i here selects entry i of
     * FOOD_CALORIES, FOOD_ICONS and FOOD_LABELS, so all four arrays must keep the same length and
     * order.
     */
    public static final String[] FOOD_NAMES =
        {"baguette", "burger", "noodles", "roll", "corn", "rice"};

    /**
     * Calories for one item of each unit, used as the divisor when converting a total to items;
     * for example 238 kcal of corn (119) is 2 items.
     */
    public static final int[] FOOD_CALORIES = {680, 306, 500, 180, 119, 230};

    public static final int[] FOOD_ICONS = {
        R.drawable.b,
        R.drawable.c,
        R.drawable.e,
        R.drawable.h,
        R.drawable.d,
        R.drawable.g
    };

    public static final int[] FOOD_LABELS = {
        R.string.c, R.string.d, R.string.l, R.string.p, R.string.e, R.string.o
    };

    /**
     * System updates and resizes both redraw everything, because the bitmap size depends on the
     * widget's reported dimensions.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        refreshAll(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id,
            Bundle options) {
        refreshAll(context);
    }

    /**
     * Called when the last instance is removed; any exception is logged under comparison.remove
     * and not rethrown.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetRefresher.refreshAll(context);
        } catch (Exception exception) {
            SharingLogger.logError(context, "comparison.remove", "all", exception);
        }
    }

    /**
     * Redraws this comparison widget first, then the other refreshes; an exception in any step
     * skips the remaining ones and is logged under comparison.update.
     */
    public final void refreshAll(Context context) {
        try {
            refreshWidgets(context);
            WidgetRefresher.refreshAll(context);
            WidgetRefresher.refreshOwner(context, "mine", false);
            WidgetRefresher.refreshOwner(context, "friend", false);
        } catch (Exception exception) {
            SharingLogger.logError(context, "comparison.update", "all", exception);
        }
    }

    public static void refreshWidgets(Context context) throws SharingFoodData.Failure {
        // With no instance placed, neither the repository nor its lock is touched.
        if (!hasWidgets(context)) return;
        SharingFoodRepository repository = new SharingFoodRepository(context);
        // Both snapshots are read and every instance drawn within one hold of the shared LOCK, so
        // no other holder of that lock runs between the two reads and the draws.
        synchronized (SharingFoodRepository.LOCK) {
            JSONObject friend = repository.loadSnapshot("friend");
            JSONObject mine = repository.loadSnapshot("mine");
            for (int id : getWidgetIds(context)) {
                RemoteViews views =
                    new RemoteViews(context.getPackageName(), R.layout.g);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                Bundle options = manager.getAppWidgetOptions(id);
                // Width in dp is the smaller of the reported minimum width and maximum height,
                // defaulting to 338 and 354, and never below 110; with the defaults it is 338.
                int width = Math.max(110, Math.min(
                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 338),
                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 354)));
                // Three pixels per dp, capped at 1014 px, which is three times the 338-unit design
                // width; a 200 dp widget renders at 600 px.
                Bitmap bitmap = renderWidget(context, friend, mine, Math.min(3 * width, 1014));
                views.setImageViewBitmap(R.id.q, bitmap);
                // The per-widget data URI and the request code id keep each instance's
                // PendingIntent distinct, so FLAG_UPDATE_CURRENT does not overwrite another
                // widget's click target.
                Intent action = new Intent(context, MainActivity.class)
                    .setAction("com.renvinex.calmate.WIDGET_ACTION")
                    .setData(Uri.parse("calmate-widget://comparison/" + id))
                    .putExtra("widgetRoute", "calorieSharing")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                views.setOnClickPendingIntent(R.id.q, PendingIntent.getActivity(context, id,
                    action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                manager.updateAppWidget(id, views);
            }
        }
    }

    public static boolean hasWidgets(Context context) {
        return getWidgetIds(context).length > 0;
    }

    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(
            new ComponentName(context, SharingComparisonWidget.class));
    }

    public static Bitmap renderWidget(Context context, JSONObject friendSnapshot,
            JSONObject mineSnapshot, int bitmapWidth) throws SharingFoodData.Failure {
        return renderCard(
            context, friendSnapshot, mineSnapshot, bitmapWidth, getUnitIndex(context));
    }

    public static Bitmap renderCard(Context context, JSONObject friendSnapshot, JSONObject mineSnapshot,
            int bitmapWidth, int unitIndex) throws SharingFoodData.Failure {
        // Height keeps the 338:354 design ratio; a 1014 px width gives 1062 px and a scale of 3.
        Bitmap bitmap = Bitmap.createBitmap(
            bitmapWidth, Math.round(354f * bitmapWidth / 338f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float scale = bitmapWidth / 338f;
        canvas.scale(scale, scale);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Path cardPath = new Path();
        // Clipping to a rounded rectangle of radius 32 leaves the corners transparent; the white
        // fill and all later drawing stay inside the clip.
        cardPath.addRoundRect(
            new RectF(0, 0, 338, 354), 32, 32, Path.Direction.CW);
        canvas.clipPath(cardPath);
        canvas.drawColor(Color.WHITE);

        Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.f);
        canvas.drawBitmap(background, null, new RectF(0, 0, 338, 354), paint);
        // Friend at x 20 and mine at x 280; with the 38-unit size this leaves a 20-unit margin on
        // each side.
        drawAvatar(context, canvas, paint, friendSnapshot, "friend", 20f);
        drawAvatar(context, canvas, paint, mineSnapshot, "mine", 280f);

        paint.setColor(Color.rgb(59, 60, 78));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(14f);
        // optString yields an empty string for a missing nickname, so both missing and empty names
        // fall back to R.string.j.
        String friendName = friendSnapshot.optString("nickname").isEmpty()
            ? context.getString(R.string.j)
            : friendSnapshot.optString("nickname");
        // The friend's name starts right of the avatar at x 66 and is cut to 130 units; the local
        // label is right-aligned to end at x 272, 8 units before the mine avatar.
        canvas.drawText(truncateToWidth(friendName, paint, 130f), 66f, 44f, paint);
        String mineName = context.getString(R.string.k);
        canvas.drawText(mineName, 272f - paint.measureText(mineName), 44f, paint);

        drawPanel(context, canvas, paint, friendSnapshot, false, 20f, unitIndex);
        drawPanel(context, canvas, paint, mineSnapshot, true, 173f, unitIndex);
        return bitmap;
    }

    /**
     * Draws the cached bitmap for this owner type, or R.drawable.D in the same 38-unit square when
     * none is cached.
     */
    public static void drawAvatar(Context context, Canvas canvas, Paint paint, JSONObject snapshot,
            String type, float x) {
        Bitmap avatar =
            SharingFoodWidget.getCachedBitmap(type, snapshot);
        if (avatar == null) {
            Drawable placeholder = context.getDrawable(R.drawable.D);
            // setBounds is anchored at the origin, so the translate places the drawable; save and
            // restore keep the offset from leaking into later drawing.
            canvas.save();
            canvas.translate(x, 20f);
            placeholder.setBounds(0, 0, 38, 38);
            placeholder.draw(canvas);
            canvas.restore();
            return;
        }
        canvas.drawBitmap(avatar, null, new RectF(x, 20f, x + AVATAR_SIZE, 20f + AVATAR_SIZE), paint);
    }

    /**
     * Paints one 145-wide half from y 70 to 334; the friend half starts at x 20 and the mine half
     * at x 173.
     */
    public static void drawPanel(Context context, Canvas canvas, Paint paint, JSONObject snapshot,
            boolean mine, float panelX, int unitIndex) throws SharingFoodData.Failure {
        paint.setColor(0x08000000);
        canvas.drawRoundRect(new RectF(panelX, 70, panelX + 145, 334), 18, 18, paint);
        // A missing status counts as empty.
        String status = snapshot.optString("status", "empty");
        boolean failed = status.equals("failed")
            || status.equals("loggedOut")
            || status.equals("unbound");
        Object foodCalories = snapshot.opt("food_calories");
        // Short-circuiting parses food_calories here only for non-failed, non-record statuses. A
        // record with zero calories still takes the full path, while an unparsable value throws
        // Failure for the other statuses.
        boolean empty = !failed
            && !status.equals("record")
            && SharingFoodData
                   .parseDecimal(foodCalories, "comparison.food_calories")
                   .signum()
                == 0;
        if (failed || empty) {
            // Each failed status has its own string; an empty panel uses R.string.h for mine and
            // R.string.g for the friend.
            String message = context.getString(
                status.equals("failed") ? R.string.c0
                    : status.equals("loggedOut") ? R.string.g0
                        : status.equals("unbound") ? R.string.j0
                            : mine ? R.string.h : R.string.g);
            // Messages may contain line breaks; each line is centred at panelX + 72.5 with
            // baselines 17 units apart from 199.
            String[] lines = message.split("\n");
            for (int i = 0; i < lines.length; i++) {
                drawFittedText(canvas, paint, lines[i], panelX + 72.5f, 199 + 17 * i, 12f,
                    0xff888993, false, 133f);
            }
            return;
        }

        String title = context.getString(R.string.s);
        drawFittedText(
            canvas, paint, title, panelX + 72.5f, 95f, 12f, 0xff888993, false, 133f);
        // formatFoodCalories rounds up to whole kcal, so 12.1 shows as 13 kcal.
        String calories = SharingFoodData.formatFoodCalories(foodCalories) + " kcal";
        drawFittedText(
            canvas, paint, calories, panelX + 72.5f, 116f, 16f, 0xff3b3c4e, true, 133f);

        // unitIndex must be 0 to 5; it picks the icon, divisor and label in step.
        Bitmap food = BitmapFactory.decodeResource(context.getResources(), FOOD_ICONS[unitIndex]);
        int itemCount = countItems(foodCalories, unitIndex);
        // layoutIcons measures rows upward from 172, so the first row's 48-unit icons end at 172 +
        // BAR_BASE = 300, just above the pill at 302.
        List<ItemPlacement> placements = layoutIcons(itemCount, unitIndex, 145f, 172f);
        for (ItemPlacement placement : placements) {
            float top = BAR_BASE + placement.y;
            canvas.drawBitmap(
                food, null, new RectF(panelX + placement.x, top, panelX + placement.x + 48f,
                    top + 48f),
                paint);
        }
        // Uses the same ceiling division as countItems but at one decimal, so 250 kcal of corn is
        // captioned 2.2 while three icons are drawn.
        String quantity = formatQuantity(foodCalories, unitIndex);
        String quantityText =
            context.getString(R.string.b, quantity, context.getString(FOOD_LABELS[unitIndex]));
        paint.setTextSize(12f);
        paint.setTypeface(Typeface.DEFAULT);
        // The pill is the text width plus 10 units each side, capped at 133, and centred in the
        // 145-unit panel; text wider than pillWidth - 12 is shrunk.
        float pillWidth = Math.min(133f, paint.measureText(quantityText) + 20f);
        float pillLeft = (145f - pillWidth) / 2f;
        paint.setColor(0xff3b3c4e);
        canvas.drawRoundRect(
            new RectF(panelX + pillLeft, 302f, panelX + (145f + pillWidth) / 2f, 322f), 10f, 10f,
            paint);
        drawFittedText(
            canvas, paint, quantityText, panelX + 72.5f, 316f, 12f, Color.WHITE, false,
            pillWidth - 12f);
    }

    /**
     * Negative totals count as zero. The division rounds up so any partial item gets an icon: 250
     * / 119 = 2.1 becomes 3.
     */
    public static int countItems(Object totalValue, int unitIndex)
        throws SharingFoodData.Failure {
        BigDecimal total = SharingFoodData.parseDecimal(totalValue, "comparison.food_calories")
                               .max(BigDecimal.ZERO);
        // intValueExact throws when the quotient exceeds int range; this surfaces as Failure
        // SharingComparison.range code 1.
        try {
            return total.divide(BigDecimal.valueOf(FOOD_CALORIES[unitIndex]), 0, RoundingMode.CEILING)
                .intValueExact();
        } catch (ArithmeticException exception) {
            throw new SharingFoodData.Failure(
                "SharingComparison.range", 1, "food_calories", exception);
        }
    }

    public static String formatQuantity(Object totalValue, int unitIndex)
        throws SharingFoodData.Failure {
        BigDecimal quantity =
            SharingFoodData.parseDecimal(totalValue, "comparison.food_calories")
                .max(BigDecimal.ZERO)
                .divide(BigDecimal.valueOf(FOOD_CALORIES[unitIndex]), 1, RoundingMode.CEILING);
        // stripTrailingZeros turns 2.0 into 2, and toPlainString prints 10 rather than 1E+1.
        return quantity.stripTrailingZeros().toPlainString();
    }

    // Icons stack in rows of three (centre first), each row rising above the last
    // until the panel's top is reached.
    public static List<ItemPlacement> layoutIcons(
        int count, int unitIndex, float panelWidth, float capTop) {
        // Column x positions, in panel units, for the left, centre and right slots; the roll unit
        // (index 3) spreads them wider.
        float[] xs = new float[3];
        if (unitIndex == 3) {
            xs[0] = 6f;
            xs[1] = 49f;
            xs[2] = 92f;
        } else {
            xs[0] = 10f;
            xs[1] = 48f;
            xs[2] = 86f;
        }
        // Rise of each row above the first, per unit; rows past the table extend by its last step,
        // so corn's {0, 21, 47} continues 73, 99.
        float[] offsets;
        if (unitIndex == 2) {
            offsets = new float[] {0f, 16f, 35f, 50f};
        } else if (unitIndex == 3) {
            offsets = new float[] {0f, 18f, 41f, 60f};
        } else if (unitIndex == 4) {
            offsets = new float[] {0f, 21f, 47f};
        } else if (unitIndex == 5) {
            offsets = new float[] {0f, 27f, 50f, 74f};
        } else {
            offsets = new float[] {0f, 24f, 48f, 72f};
        }
        List<ItemPlacement> result = new ArrayList<>();
        for (int row = 0; row * 3 < count; row++) {
            // For corn with capTop 172, rows sit at 124, 103, 77, 51 and 25; the next would be -1,
            // which ends the loop, so at most 15 icons are placed.
            float rowBase = capTop - 48f
                - (row < offsets.length
                    ? offsets[row]
                    : offsets[offsets.length - 1]
                        + (row - offsets.length + 1)
                            * (offsets[offsets.length - 1] - offsets[offsets.length - 2]));
            // Stops once a row would start above y 0; the tolerance absorbs float rounding.
            if (rowBase < -0.001f) break;
            for (int column = 0; column < 3; column++) {
                int index = row * 3 + column;
                if (index >= count) break;
                // Each row fills the centre slot, then left, then right, so a count of 7 gives two
                // full rows and one centred icon on the third.
                int slot = new int[] {1, 0, 2}[column];
                // Side icons sit 6 units higher than the centre one, or 7 for the roll unit.
                float y = rowBase - (slot == 1 ? 0f : unitIndex == 3 ? 7f : 6f);
                // Icons crossing the top or the right edge are skipped, not moved; with width 145
                // the rightmost slot, 92 + 48 = 140, fits.
                if (y < -0.001f || xs[slot] + 48f > panelWidth + 0.001f) continue;
                result.add(new ItemPlacement(index, xs[slot], y));
            }
        }
        return result;
    }

    /**
     * When text is wider than maxWidth, the size is scaled by maxWidth over the measured width, so
     * 160 units at size 12 with max 133 becomes about 9.98. The text is centred on centerX, and
     * paint keeps the new colour, typeface and size afterwards.
     */
    public static void drawFittedText(Canvas canvas, Paint paint, String text, float centerX,
            float baseline, float size, int color, boolean bold, float maxWidth) {
        paint.setColor(color);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setTextSize(size);
        if (paint.measureText(text) > maxWidth) {
            paint.setTextSize(size * maxWidth / paint.measureText(text));
        }
        canvas.drawText(text, centerX - paint.measureText(text) / 2f, baseline, paint);
    }

    /**
     * Missing and unknown values both fall back to index 4, the corn unit, matching the default
     * key.
     */
    public static int getUnitIndex(Context context) {
        String selected =
            context.getSharedPreferences("sharing_comparison", Context.MODE_PRIVATE)
                .getString("unit", "corn");
        for (int i = 0; i < FOOD_NAMES.length; i++) {
            if (FOOD_NAMES[i].equals(selected)) return i;
        }
        return 4;
    }

    /**
     * Removes one whole code point per pass, so surrogate pairs are never split; no ellipsis is
     * added and the result may be empty.
     */
    public static String truncateToWidth(String value, Paint paint, float maxWidth) {
        while (value.length() > 0 && paint.measureText(value) > maxWidth) {
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        }
        return value;
    }

    /**
     * One icon's position: its order within the count, plus x and y in panel units before panelX
     * and BAR_BASE are added.
     */
    public static final class ItemPlacement {

        public final int index;

        public final float x;

        public final float y;

        public ItemPlacement(int index, float x, float y) {
            this.index = index;
            this.x = x;
            this.y = y;
        }
    }
}
