/*
 * Draws the fasting ring: a full track, the elapsed arc clockwise from the top in proportion to the
 * elapsed time over the fast's duration, and a mark on the ring at each segment hour.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public final class FastingRingRenderer {
    private static final int TRACK_COLOR = Color.parseColor("#E0E0E0");
    private static final int ELAPSED_COLOR = Color.parseColor("#FF8A3D");
    private static final int MARK_COLOR = Color.parseColor("#5C6BC0");

    private FastingRingRenderer() {}

    public static Bitmap createRingBitmap(Context context, int size, long elapsedSecs,
            int durationHours, int[] segmentHours) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The stroke is 8% of the size. Because a stroke is centred on its path, an inset of one
        // full stroke leaves half a stroke of margin: at size 200 the ring path runs from 16 to
        // 184 and the paint reaches 8.
        float stroke = size * 0.08f;
        float inset = stroke;
        RectF ring = new RectF(inset, inset, size - inset, size - inset);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(TRACK_COLOR);
        canvas.drawArc(ring, 0, 360, false, paint);

        if (durationHours > 0 && elapsedSecs > 0) {
            // A 16-hour fast is 57600 s, so 28800 s elapsed gives 0.5, a 180° arc. Any time past
            // the end is capped at a full circle.
            float fraction = Math.min(1f, elapsedSecs / (durationHours * 3600f));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(ELAPSED_COLOR);
            // -90° starts the arc at the top, and a positive sweep runs clockwise on an Android
            // canvas.
            canvas.drawArc(ring, -90, 360 * fraction, false, paint);
        }

        if (durationHours > 0 && segmentHours != null) {
            Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
            mark.setColor(MARK_COLOR);
            float radius = ring.width() / 2;
            for (int hour : segmentHours) {
                // Hours at 0 or at or past the end are skipped, since their marks would fall at
                // the top, where the arc starts.
                if (hour <= 0 || hour >= durationHours) {
                    continue;
                }
                // Hour 4 of 16 gives -90 + 90 = 0°, a mark at the right-hand side of the ring; the
                // mark's radius is 35% of the stroke width.
                double angle = Math.toRadians(-90 + 360.0 * hour / durationHours);
                canvas.drawCircle(ring.centerX() + (float) (radius * Math.cos(angle)),
                        ring.centerY() + (float) (radius * Math.sin(angle)), stroke * 0.35f, mark);
            }
        }
        return bitmap;
    }
}
