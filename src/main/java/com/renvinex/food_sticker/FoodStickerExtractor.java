/*
 * Cuts food out of a photo as stickers. The background colour is estimated as the median of the
 * pixels along the image border; pixels far enough from it form the foreground mask, which is
 * split into 4-connected regions. A region becomes a sticker: its pixels on a transparent bitmap
 * cropped to its bounds, with an optional outline around it and an optional drop shadow under it,
 * written as PNG. Results are maps, because the plug-in always answers success: success true with
 * the path(s) and sizes, or success false with the error.
 */
package com.renvinex.food_sticker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All entry points are static and the class holds only constants, so calls share no state.
 * isSupported is a separate capability check; extract and extractInstances each decode, segment
 * and write on their own.
 */
public final class FoodStickerExtractor {
    /** The longest side an input is decoded at. */
    private static final int MAX_SIDE = 1024;
    /** Squared RGB distance from the background above which a pixel is foreground. */
    private static final int FOREGROUND_DISTANCE_SQ = 48 * 48;
    /** Memory the extractor needs for one decoded image and its working copies. */
    private static final long REQUIRED_HEAP = 64L * 1024 * 1024;

    private FoodStickerExtractor() {}

    /** One connected foreground region: its pixel indices and bounds. */
    private static final class Region {
        /**
         * Flat indices into the decoded image, y * width + x, in the order the flood fill reached
         * them; writeSticker turns each one back into x and y with the image width.
         */
        final List<Integer> pixels = new ArrayList<>();
        /**
         * Sentinels chosen so the first pixel added sets all four bounds; after that the bounds
         * are inclusive, so a single pixel at (5, 7) gives left = right = 5 and top = bottom = 7.
         */
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
    }

    /** A decoded photo: its pixels, read once, and its food regions, largest first. */
    private static final class Photo {
        final int width;
        final int[] pixels;
        final List<Region> regions;

        Photo(Bitmap image) {
            width = image.getWidth();
            pixels = new int[width * image.getHeight()];
            image.getPixels(pixels, 0, width, 0, 0, width, image.getHeight());
            // Regions are found in the same pixel array the stickers later copy from, so every
            // index in a Region addresses this.pixels directly.
            regions = findRegions(pixels, width, image.getHeight());
        }
    }

    /** Why a photo gives no sticker. */
    private static final class NoFood extends Exception {
        NoFood(String message) {
            super(message);
        }
    }

    /**
     * Returns false for a null context, a missing ActivityManager, a low-RAM device, or a maximum
     * heap below REQUIRED_HEAP (64 MiB).
     */
    public static boolean isSupported(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && !manager.isLowRamDevice()
            && Runtime.getRuntime().maxMemory() >= REQUIRED_HEAP;
    }

    public static Map<String, Object> extract(String imagePath, String outputPath, Context context,
            boolean shadowEnabled, int shadowIntensity, int outlineWidth, boolean outlineEnabled,
            int outlinePx) {
        if (outputPath == null || outputPath.isEmpty()) {
            return failure("outputPath is missing");
        }
        try {
            // load throws NoFood unless at least one region exists, and the regions are sorted by
            // size, so index 0 is the largest and only it becomes the sticker.
            Photo photo = load(imagePath);
            Map<String, Object> result = writeSticker(photo, photo.regions.get(0), new File(outputPath),
                shadowEnabled, shadowIntensity, outlineEnabled, outlinePx > 0 ? outlinePx : outlineWidth);
            // The success key joins the path, width and height keys that writeSticker already put
            // in the map.
            result.put("success", true);
            return result;
        } catch (NoFood exception) {
            return failure(exception.getMessage());
        } catch (IOException exception) {
            return failure("cannot write sticker: " + exception.getMessage());
        }
    }

    public static Map<String, Object> extractInstances(String imagePath, String outputDir,
            Context context, boolean shadowEnabled, int shadowIntensity, int outlineWidth,
            boolean outlineEnabled, int outlinePx) {
        if (outputDir == null || outputDir.isEmpty()) {
            return failure("outputDir is missing");
        }
        List<Map<String, Object>> instances = new ArrayList<>();
        try {
            Photo photo = load(imagePath);
            // One file per region, named by its rank in size order, so sticker_0.png always holds
            // the largest region.
            for (int i = 0; i < photo.regions.size(); i++) {
                instances.add(writeSticker(photo, photo.regions.get(i),
                    new File(outputDir, "sticker_" + i + ".png"), shadowEnabled, shadowIntensity,
                    outlineEnabled, outlinePx > 0 ? outlinePx : outlineWidth));
            }
        } catch (NoFood exception) {
            return failure(exception.getMessage());
        } catch (IOException exception) {
            return failure("cannot write sticker: " + exception.getMessage());
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("count", instances.size());
        result.put("instances", instances);
        return result;
    }

    private static Map<String, Object> failure(String error) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", false);
        result.put("error", error);
        return result;
    }

    /** The photo at imagePath with at least one food region. */
    private static Photo load(String imagePath) throws NoFood {
        // A missing path, a non-file or an undecodable image all come back as null and become the
        // same NoFood message.
        Bitmap image = decode(imagePath);
        if (image == null) {
            throw new NoFood("cannot read image: " + imagePath);
        }
        Photo photo = new Photo(image);
        if (photo.regions.isEmpty()) {
            throw new NoFood("no food found");
        }
        return photo;
    }

    /** Decodes the image at a power-of-two sample size that brings it near MAX_SIDE, or null. */
    private static Bitmap decode(String imagePath) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        // The bounds pass fills only outWidth and outHeight; a non-positive size means the file is
        // not a decodable image, so the full decode is skipped.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles until the longest side fits: 4000 x 3000 goes 1 (4000), 2
        // (2000), 4 (1000), so the image is decoded at about 1000 x 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // ARGB_8888 keeps the alpha channel that the foreground test reads and a full 8 bits per
        // colour channel for the distance.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * The foreground regions of at least 0.5% of the image (and 16 pixels), largest first.
     */
    private static List<Region> findRegions(int[] pixels, int width, int height) {
        int background = borderMedian(pixels, width, height);
        boolean[] foreground = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int dr = Color.red(p) - Color.red(background);
            int dg = Color.green(p) - Color.green(background);
            int db = Color.blue(p) - Color.blue(background);
            // Fully transparent pixels are never foreground. The threshold is 48² = 2304: a
            // difference of (30, 30, 30) gives 2700 and counts, while (27, 27, 27) gives 2187 and
            // does not.
            foreground[i] = Color.alpha(p) > 0 && dr * dr + dg * dg + db * db > FOREGROUND_DISTANCE_SQ;
        }
        // For a 1000 x 750 image, 750000 / 200 = 3750 pixels is the smallest kept region; the
        // floor of 16 only matters below 3200 pixels.
        int minArea = Math.max(16, pixels.length / 200);
        boolean[] seen = new boolean[pixels.length];
        List<Region> regions = new ArrayList<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < pixels.length; start++) {
            if (!foreground[start] || seen[start]) {
                continue;
            }
            Region region = new Region();
            // Pixels are marked when queued rather than when polled, so each one enters the queue
            // once even if several neighbours reach it.
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int index = queue.poll();
                int x = index % width;
                int y = index / width;
                region.pixels.add(index);
                region.left = Math.min(region.left, x);
                region.right = Math.max(region.right, x);
                region.top = Math.min(region.top, y);
                region.bottom = Math.max(region.bottom, y);
                // A -1 stands for a neighbour off the image. The x checks also stop a pixel at x =
                // width - 1 from linking to x = 0 on the next row through index + 1.
                int[] neighbours = {
                    x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1,
                    y > 0 ? index - width : -1, y < height - 1 ? index + width : -1
                };
                for (int next : neighbours) {
                    if (next >= 0 && foreground[next] && !seen[next]) {
                        seen[next] = true;
                        queue.add(next);
                    }
                }
            }
            // Regions below minArea are dropped, but their pixels stay marked as seen, so they are
            // never revisited as seeds.
            if (region.pixels.size() >= minArea) {
                regions.add(region);
            }
        }
        // Subtracting sizes cannot overflow because each size lies between 1 and pixels.length;
        // equal sizes keep their scan order, since List.sort is stable.
        regions.sort((a, b) -> b.pixels.size() - a.pixels.size());
        return regions;
    }

    /** The per-channel median of the pixels along the image border. */
    private static int borderMedian(int[] pixels, int width, int height) {
        // The top and bottom rows include the corners, and the side loop skips them. A 4 x 3 image
        // gives 4 + 4 + 1 + 1 = 10 samples.
        List<Integer> border = new ArrayList<>();
        for (int x = 0; x < width; x++) {
            border.add(pixels[x]);
            border.add(pixels[(height - 1) * width + x]);
        }
        for (int y = 1; y < height - 1; y++) {
            border.add(pixels[y * width]);
            border.add(pixels[y * width + width - 1]);
        }
        int[] red = new int[border.size()];
        int[] green = new int[border.size()];
        int[] blue = new int[border.size()];
        for (int i = 0; i < border.size(); i++) {
            red[i] = Color.red(border.get(i));
            green[i] = Color.green(border.get(i));
            blue[i] = Color.blue(border.get(i));
        }
        Arrays.sort(red);
        Arrays.sort(green);
        Arrays.sort(blue);
        // For an even count this picks the upper of the two middle values, index 5 of 10.
        int middle = border.size() / 2;
        // Each channel is sorted separately, so the result can be a colour no single border pixel
        // has.
        return Color.rgb(red[middle], green[middle], blue[middle]);
    }

    /**
     * Draws the region onto a transparent bitmap with room for the outline and the shadow: the
     * shadow (the outlined shape offset down and right, darker with a higher intensity) first,
     * then the white outline, then the region's own pixels.
     */
    private static Map<String, Object> writeSticker(Photo photo, Region region, File output,
            boolean shadowEnabled, int shadowIntensity, boolean outlineEnabled, int outlineRadius)
            throws IOException {
        // A region of 100 x 80 with radius 4 and a shadow gets an offset of max(2, 4) = 4. The
        // canvas is then 100 + 8 + 4 = 112 wide and 80 + 8 + 4 = 92 high, with the region placed
        // at (4, 4).
        int radius = outlineEnabled ? Math.max(0, outlineRadius) : 0;
        int shadowOffset = shadowEnabled ? Math.max(2, radius) : 0;
        // Intensity 3 gives alpha 144; intensity 5 gives 240, which is capped at 200; zero or
        // negative gives 0, so no shadow is drawn.
        int shadowAlpha = Math.max(0, Math.min(200, 48 * shadowIntensity));
        int regionWidth = region.right - region.left + 1;
        int regionHeight = region.bottom - region.top + 1;
        int width = regionWidth + 2 * radius + shadowOffset;
        int height = regionHeight + 2 * radius + shadowOffset;

        boolean[] subject = new boolean[width * height];
        int[] out = new int[width * height];
        int imageWidth = photo.width;
        int[] source = photo.pixels;
        for (int index : region.pixels) {
            int x = index % imageWidth - region.left + radius;
            int y = index / imageWidth - region.top + radius;
            subject[y * width + x] = true;
        }
        // With no outline, the shape is the region mask itself; the white pass below then paints
        // only pixels that the region's own pixels overwrite.
        boolean[] shape = radius > 0 ? dilate(subject, width, height, radius) : subject;
        if (shadowEnabled && shadowAlpha > 0) {
            int shadow = Color.argb(shadowAlpha, 0, 0, 0);
            // The dilated shape reaches at most x = regionWidth + 2 * radius - 1, which is width -
            // shadowOffset - 1, so the loop bounds never cut off a shape pixel.
            for (int y = 0; y + shadowOffset < height; y++) {
                for (int x = 0; x + shadowOffset < width; x++) {
                    if (shape[y * width + x]) {
                        out[(y + shadowOffset) * width + x + shadowOffset] = shadow;
                    }
                }
            }
        }
        // White overwrites any shadow under the shape, so the shadow shows only where its offset
        // copy sticks out past the outline.
        for (int i = 0; i < out.length; i++) {
            if (shape[i]) {
                out[i] = Color.WHITE;
            }
        }
        for (int index : region.pixels) {
            int x = index % imageWidth - region.left + radius;
            int y = index / imageWidth - region.top + radius;
            // The alpha is forced to opaque, so every region pixel covers the white beneath it
            // completely.
            out[y * width + x] = source[index] | 0xFF000000;
        }

        Bitmap sticker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        sticker.setPixels(out, 0, width, 0, 0, width, height);
        File parent = output.getAbsoluteFile().getParentFile();
        // An existing directory passes; a missing one is created, and failing to create it becomes
        // an IOException that the callers report as a failure.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (OutputStream stream = new FileOutputStream(output)) {
            // PNG is lossless, so the quality of 100 has no effect; a false return from compress
            // is reported as an IOException.
            if (!sticker.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                throw new IOException("PNG encoding failed");
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("path", output.getAbsolutePath());
        result.put("width", width);
        result.put("height", height);
        return result;
    }

    /** The mask grown by a disc of the given radius. */
    private static boolean[] dilate(boolean[] mask, int width, int height, int radius) {
        // The output starts empty but includes every original pixel through the dx = dy = 0
        // offset. Points outside the canvas are clipped.
        boolean[] grown = new boolean[mask.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!mask[y * width + x]) {
                    continue;
                }
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        // Only offsets within the disc count: for radius 2, (2, 0) and (1, 1) are
                        // included, but (2, 1) is not, since 5 > 4.
                        if (dx * dx + dy * dy <= radius * radius && nx >= 0 && ny >= 0
                                && nx < width && ny < height) {
                            grown[ny * width + nx] = true;
                        }
                    }
                }
            }
        }
        return grown;
    }
}
