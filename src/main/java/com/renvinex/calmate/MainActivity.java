package com.renvinex.calmate;

import com.renvinex.food_sticker.FoodStickerPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.camerax.CameraAndroidCameraxPlugin;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new FoodStickerPlugin());
        flutterEngine.getPlugins().add(new CameraAndroidCameraxPlugin());
    }
}
