package ru.dravara.mixcolorimeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests share: the app's preferences and a look at what a screen shows. */
final class Screens {

    private Screens() {
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }

    /** The shown view whose text is exactly this, as a person finds a button by its word. */
    static View viewWithText(Activity activity, String text) {
        for (TextView shown : shownTexts(activity.getWindow().getDecorView())) {
            if (text.contentEquals(shown.getText())) return shown;
        }
        throw new AssertionError("nothing shows \"" + text + "\"");
    }

    /** Every shown text view (buttons included) under this view, in screen order. */
    static List<TextView> shownTexts(View view) {
        List<TextView> shown = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return shown;
        if (view instanceof TextView) shown.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }

    /** The colour an image view shows at its centre, alpha included. */
    static int shownColour(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One tap on the camera preview while it shows a panel of one colour: the frame reaches the
     * preview callback as the camera gives it, NV21 at the preview size, and the measuring delay
     * passes.
     */
    static void tapOnColour(mCamera camera, int r, int g, int b, long delayMillis) {
        camera.findViewById(R.id.surfaceCamera).performClick();
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
        byte u = (byte) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
        byte v = (byte) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = v;
            frame[i + 1] = u;
        }
        shadowOf(camera.camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMillis));
    }
}
