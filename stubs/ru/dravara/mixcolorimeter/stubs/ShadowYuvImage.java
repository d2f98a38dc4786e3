package ru.dravara.mixcolorimeter.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Stand-in for the phone's native JPEG encoder behind YuvImage.compressToJpeg, which writes
 * nothing under Robolectric. It really converts the NV21 camera frame it holds (the given
 * rectangle) to RGB, with the full-range BT.601 matrix that JPEG uses, and encodes it as JPEG at
 * the given quality through Bitmap.compress (Robolectric's NATIVE graphics).
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage realYuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] yuv = realYuvImage.getYuvData();
        int[] strides = realYuvImage.getStrides();
        int chromaStart = strides[0] * realYuvImage.getHeight();
        int[] argb = new int[rectangle.width() * rectangle.height()];
        int i = 0;
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                double luma = yuv[y * strides[0] + x] & 0xFF;
                // NV21: one V, U pair for each 2x2 block, V first.
                int chroma = chromaStart + (y / 2) * strides[1] + (x & ~1);
                double v = (yuv[chroma] & 0xFF) - 128;
                double u = (yuv[chroma + 1] & 0xFF) - 128;
                argb[i++] = Color.rgb(clamp(luma + 1.402 * v),
                        clamp(luma - 0.344136 * u - 0.714136 * v),
                        clamp(luma + 1.772 * u));
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return frame.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double channel) {
        return (int) Math.max(0, Math.min(255, Math.round(channel)));
    }
}
