/*
 * Loads the food-sharing images over the same HTTPS code as the snapshots, decoding each at a
 * sample size near the size it is shown at, and scales bitmaps for the widgets.
 */
package com.renvinex.calmate.sharingfood;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

public final class BitmapUtils {
    private static final int RECORD_SIZE = 240;

    private BitmapUtils() {}

    public static final class BitmapResult {
        public final Bitmap bitmap;
        /** True when the bitmap was already scaled to the record size here. */
        public final boolean resized;

        public BitmapResult(Bitmap bitmap, boolean resized) {
            this.bitmap = bitmap;
            this.resized = resized;
        }
    }

    /** The record's sticker, or its photo when the sticker cannot be had. */
    public static BitmapResult loadRecordImage(Context context, JSONObject record) {
        Bitmap image = loadImage(context, record.optString("sticker_url"), "sticker", RECORD_SIZE);
        if (image == null) {
            image = loadImage(context, record.optString("image_url"), "image", RECORD_SIZE);
        }
        if (image == null || Math.max(image.getWidth(), image.getHeight()) <= RECORD_SIZE) {
            return new BitmapResult(image, false);
        }
        return new BitmapResult(scaleBitmap(image, RECORD_SIZE, true), true);
    }

    /** The image at url decoded near size pixels, or null when it cannot be fetched or read. */
    public static Bitmap loadImage(Context context, String url, String kind, int size) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            byte[] data = SharingSnapshotBuilder.fetch(url, null);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (SharingFoodData.Failure failure) {
            SharingLogger.logError(context, "image." + kind, "all", failure);
            return null;
        }
    }

    /**
     * With keepAspect the longer side becomes size; without it the centre square is cut out and
     * scaled to size by size.
     */
    public static Bitmap scaleBitmap(Bitmap source, int size, boolean keepAspect) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (keepAspect) {
            float scale = (float) size / Math.max(width, height);
            return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        }
        int side = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(source, (width - side) / 2, (height - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }
}
