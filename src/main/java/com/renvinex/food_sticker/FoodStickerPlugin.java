/*
 * Bridges a Flutter method channel to FoodStickerExtractor. onAttachedToEngine registers this
 * handler and keeps the application context, and onMethodCall dispatches by method name. Both
 * extraction calls read their arguments on the calling thread, run the extractor on a new thread,
 * and post the result back through a main-looper Handler, because a channel Result is answered on
 * the platform thread. onDetachedFromEngine unregisters the handler and drops the context.
 */
package com.renvinex.food_sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter MethodChannel 处理桥接。
 *
 * <p>收到 Dart 侧 {@code extractFoodSticker} 或 {@code extractFoodStickerInstances} 调用后，启动后台线程执行
 * {@link FoodStickerExtractor} 的对应方法，
 * 并在主线程通过 {@link MethodChannel.Result} 回调返回结果。
 *
 * <p>开关与参数作为方法参数传递给 {@link FoodStickerExtractor}：
 * shadowEnabled / shadowIntensity / outlineEnabled / outlineWidth / outlinePx。
 */
public class FoodStickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String CHANNEL = "food_sticker_channel";

    private MethodChannel channel;
    /**
     * Read when a call arrives, and handed to its worker thread from there.
     */
    private Context applicationContext;
    /**
     * Used to send each Result reply back on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        applicationContext = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        channel = null;
        applicationContext = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "extractFoodSticker":
                handleExtractFoodSticker(call, result);
                break;
            case "extractFoodStickerInstances":
                handleExtractFoodStickerInstances(call, result);
                break;
            case "isStickerSupported":
                // Answered at once on the calling thread, with the flag wrapped in a map under
                // "supported".
                Map<String, Object> supportResult = new HashMap<>();
                supportResult.put("supported", FoodStickerExtractor.isSupported(applicationContext));
                result.success(supportResult);
                break;
            default:
                // Any other method name gets the standard not-implemented reply.
                result.notImplemented();
                break;
        }
    }

    /**
     * 处理抠图请求。
     *
     * <p>耗时操作在独立线程执行，避免阻塞平台线程。
     */
    private void handleExtractFoodSticker(MethodCall call, final MethodChannel.Result result) {
        // Missing paths stay null and are passed on to the extractor as they are.
        final String imagePath = call.argument("imagePath");
        final String outputPath = call.argument("outputPath");

        // 解析开关与参数，缺省时使用默认值
        Boolean sEnabled = call.argument("shadowEnabled");
        // Shadow and outline are on unless Dart sends false explicitly; numbers are read as Number
        // because the codec may deliver Integer or Long, with defaults of 1, 3 and 0.
        final boolean shadowEnabled = sEnabled == null || sEnabled;

        Number siNum = call.argument("shadowIntensity");
        final int shadowIntensity = siNum != null ? siNum.intValue() : 1;

        Boolean oEnabled = call.argument("outlineEnabled");
        final boolean outlineEnabled = oEnabled == null || oEnabled;

        Number owNum = call.argument("outlineWidth");
        final int outlineWidth = owNum != null ? owNum.intValue() : 3;

        Number opNum = call.argument("outlinePx");
        final int outlinePx = opNum != null ? opNum.intValue() : 0;

        // Each request starts its own thread with no pool or cancellation.
        final Context context = applicationContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> extractionResult = FoodStickerExtractor.extract(
                    imagePath,
                    outputPath,
                    context,
                    shadowEnabled,
                    shadowIntensity,
                    outlineWidth,
                    outlineEnabled,
                    outlinePx
                );

                // success is the only reply sent, so whatever the extractor reports travels inside
                // the returned map.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.success(extractionResult);
                    }
                });
            }
        }).start();
    }

    private void handleExtractFoodStickerInstances(
        MethodCall call,
        final MethodChannel.Result result
    ) {
        final String imagePath = call.argument("imagePath");
        // This call reads "outputDir" rather than "outputPath" and hands the extractor a
        // directory.
        final String outputDirectory = call.argument("outputDir");

        Boolean sEnabled = call.argument("shadowEnabled");
        final boolean shadowEnabled = sEnabled == null || sEnabled;

        Number siNum = call.argument("shadowIntensity");
        final int shadowIntensity = siNum != null ? siNum.intValue() : 1;

        Boolean oEnabled = call.argument("outlineEnabled");
        final boolean outlineEnabled = oEnabled == null || oEnabled;

        Number owNum = call.argument("outlineWidth");
        final int outlineWidth = owNum != null ? owNum.intValue() : 3;

        Number opNum = call.argument("outlinePx");
        final int outlinePx = opNum != null ? opNum.intValue() : 0;

        // Same threading as the single-sticker path, written as lambdas.
        final Context context = applicationContext;
        new Thread(() -> {
            final Map<String, Object> extractionResult =
                FoodStickerExtractor.extractInstances(
                    imagePath,
                    outputDirectory,
                    context,
                    shadowEnabled,
                    shadowIntensity,
                    outlineWidth,
                    outlineEnabled,
                    outlinePx
                );
            mainHandler.post(() -> result.success(extractionResult));
        }).start();
    }
}
