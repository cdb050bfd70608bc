/*
 * Renders a view into a bitmap and writes that bitmap as a PNG under the app's private files
 * directory. The caller passes the bitmap from captureView to saveToFile. Every save overwrites
 * the same screenshot.png, so only the latest capture is kept on disk.
 */
package com.welberio.phototools.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures a view as a bitmap and saves it as a PNG in the app's files/screenshots folder, which
 * the FileProvider paths (res/xml/provider_paths.xml) expose.
 */
public class ScreenshotUtils {

    public static Bitmap captureView(View view) {
        // Math.max(1, ...) keeps each side at least one pixel, because createBitmap rejects a zero
        // size. A view that has not been laid out yet (width 0) gives a 1-pixel-wide image instead
        // of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The views draw on a transparent bitmap: fill it first with the theme's background colour.
        TypedValue background = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        bitmap.eraseColor(background.data);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns the written file, or null when it could not be written.
     */
    public static File saveToFile(Bitmap bitmap, Context context) {
        File folder = new File(context.getFilesDir(), "screenshots");
        // The result of mkdirs is ignored. If the folder still does not exist, opening the stream
        // below throws an IOException and the method returns null.
        folder.mkdirs();
        File file = new File(folder, "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG the quality argument has no effect, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
