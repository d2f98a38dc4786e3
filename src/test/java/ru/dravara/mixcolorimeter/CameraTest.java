/*
 * Robolectric tests for the camera scan screen, reached through the main screen's front and flop
 * buttons. Colours are tapped through the Screens helper. The result text, chip and indicator are
 * read by their shown colour, and the OK button is followed back to a new main screen to check
 * which settings keys received the measurement. Other tests cover the light button, which switches
 * between torch and flash and is remembered in the settings, plus the ten-sample limit and reset,
 * OK without a result, leaving during the measuring delay, and the preview and picture sizes
 * chosen on Robolectric's camera.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Colours the screen draws, compared by shown colour: ready and locked for the indicator, on
     * and off for OK, and grey for an empty chip.
     */
    private static final int READY = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int LOCKED = Color.rgb(0x42, 0x42, 0x42);
    private static final int OK_ON = Color.rgb(0x43, 0xA0, 0x47);
    private static final int OK_OFF = Color.rgb(0x9E, 0x9E, 0x9E);
    private static final int NO_CHIP = Color.rgb(0xD0, 0xD0, 0xD0);

    /** The main screen's scan button, then the camera it starts, as Android hands over. */
    private ActivityController<mCamera> openCameraFromMain(String scanButton) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        Screens.viewWithText(main.get(), scanButton).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(mCamera.class.getName(), intent.getComponent().getClassName());
        // Main is paused before the camera is built, in the order Android uses when one screen
        // starts another.
        main.pause();
        return Robolectric.buildActivity(mCamera.class, intent).setup().visible();
    }

    private static void assertNear(int expected, int actual) {
        // The measured colour need not equal the tapped one exactly, so each channel may differ by
        // up to 4.
        assertTrue("expected about " + expected + ", got " + actual, Math.abs(expected - actual) <= 4);
    }

    /** OK on the camera, which leaves for the main screen; the colour the new main screen shows. */
    private MainActivity confirmAndReturnToMain(ActivityController<mCamera> camera) {
        camera.get().findViewById(R.id.imgBtnCamResultOk).performClick();
        // For a front or flop scan, OK starts the main screen with an intent, rather than only
        // finishing as it does for calibration.
        Intent back = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        camera.pause();
        return Robolectric.buildActivity(MainActivity.class, back).setup().visible().get();
    }

    @Test
    public void frontScanOfAPanelComesBackAsTheStoredFrontColour() {
        ActivityController<mCamera> camera = openCameraFromMain("Замер фронта");
        mCamera cam = camera.get();
        // The button pressed on the main screen decides the target label, the front here.
        assertEquals("Получаем Фронт", Screens.text(cam, R.id.textScanTarget));

        Screens.tapOnColour(cam, 180, 40, 60, 500);
        // One sample is not enough: the total reads No Result until a second tap on the same
        // colour.
        assertEquals("No Result", Screens.text(cam, R.id.textScanResultTotal));
        Screens.tapOnColour(cam, 180, 40, 60, 500);

        // Two close samples give a total ending in one match, and the OK button turns green.
        assertTrue(Screens.text(cam, R.id.textScanResultTotal).endsWith("\n совпадений: 1"));
        assertEquals(OK_ON, Screens.shownColour(cam.imgBtnCamResultOk));
        int measured = Screens.shownColour(cam.ColorResultView);
        assertNear(180, Color.red(measured));
        assertNear(40, Color.green(measured));
        assertNear(60, Color.blue(measured));

        MainActivity main = confirmAndReturnToMain(camera);
        // A front result goes to R901/G901/B901, and the main screen built from the returned
        // intent shows exactly those stored values in its front chip.
        assertNear(180, Screens.settings().getInt("R901", 0));
        assertNear(40, Screens.settings().getInt("G901", 0));
        assertNear(60, Screens.settings().getInt("B901", 0));
        assertEquals(Color.rgb(Screens.settings().getInt("R901", 0), Screens.settings().getInt("G901", 0),
                Screens.settings().getInt("B901", 0)), Screens.shownColour(main.findViewById(R.id.imgMainChip901)));
    }

    @Test
    public void flopScanIsStoredAsTheFlopColourAndLeavesTheFront() {
        // The planted front of 1,2,3 shows that a flop scan writes only the 451 keys and leaves
        // the front as it was.
        Screens.settings().edit().putInt("R901", 1).putInt("G901", 2).putInt("B901", 3).commit();
        ActivityController<mCamera> camera = openCameraFromMain("Замер флопа");
        assertEquals("Получаем Флоп", Screens.text(camera.get(), R.id.textScanTarget));
        Screens.tapOnColour(camera.get(), 30, 120, 200, 500);
        Screens.tapOnColour(camera.get(), 30, 120, 200, 500);

        MainActivity main = confirmAndReturnToMain(camera);
        assertNear(30, Screens.settings().getInt("R451", 0));
        assertNear(120, Screens.settings().getInt("G451", 0));
        assertNear(200, Screens.settings().getInt("B451", 0));
        assertEquals(1, Screens.settings().getInt("R901", 0));
        assertEquals("RGB: " + Screens.settings().getInt("R451", 0) + ", " + Screens.settings().getInt("G451", 0)
                + ", " + Screens.settings().getInt("B451", 0), Screens.text(main, R.id.textRGB_451));
    }

    @Test
    public void lightButtonSwitchesTorchAndFlashAndTheChoiceIsKept() {
        ActivityController<mCamera> camera = openCameraFromMain("Замер фронта");
        mCamera cam = camera.get();
        // With no choice stored, the light starts in torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.camera.getParameters().getFlashMode());

        Screens.viewWithText(cam, "Свет").performClick();
        // One press switches to FLASH_MODE_ON and reports it with a toast.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, cam.camera.getParameters().getFlashMode());
        assertEquals("Подсветка отключена ", ShadowToast.getTextOfLatestToast());

        // Without the torch the LED is lit for the sample only, and the sample waits 3.5 s.
        Screens.tapOnColour(cam, 90, 90, 90, 500);
        // With the torch switched off, a sample turns the LED to torch, and it is still lit 500 ms
        // after the tap because the sample waits 3.5 s.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.camera.getParameters().getFlashMode());
        Screens.tapOnColour(cam, 90, 90, 90, 3000);
        // By the end of the second tap's longer wait, the mode is back to flash.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, cam.camera.getParameters().getFlashMode());

        camera.pause();
        // Pausing stores the choice as FLASH_MODE false, and a camera built later with no intent
        // starts in flash mode from that setting.
        assertFalse(Screens.settings().getBoolean("FLASH_MODE", true));
        mCamera again = Robolectric.buildActivity(mCamera.class).setup().get();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, again.camera.getParameters().getFlashMode());

        Screens.viewWithText(again, "Свет").performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, again.camera.getParameters().getFlashMode());
        assertEquals("Подсветка включена ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTenSamplesTapsAreRefusedUntilReset() {
        mCamera cam = openCameraFromMain("Замер фронта").get();
        // Ten samples fill the screen: the indicator turns to the locked grey and a toast asks for
        // the result to be confirmed.
        for (int i = 0; i < 10; i++) Screens.tapOnColour(cam, 200, 200, 20, 500);
        assertEquals(LOCKED, Screens.shownColour(cam.imageIndicator));
        assertEquals("Результат получен, зафиксируйте результат. ", ShadowToast.getTextOfLatestToast());

        // A further press on the preview surface is refused with a toast, and the sample count
        // stays at 10.
        cam.findViewById(R.id.surfaceCamera).performClick();
        assertEquals("Достигнут предел замеров. Зафиксируйте результат или обновите список.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(10, cam.scanCount901);

        // Reset clears the texts, count and chip, greys the OK button and restores the ready
        // indicator, so the next tap counts from 1 again.
        Screens.viewWithText(cam, "Сброс").performClick();
        assertEquals("Задание обновлено", ShadowToast.getTextOfLatestToast());
        assertEquals("No Result", Screens.text(cam, R.id.textScanResultTotal));
        assertEquals("Результаты:", Screens.text(cam, R.id.textScanResults));
        assertEquals("0 : ", Screens.text(cam, R.id.textScanCount));
        assertEquals(READY, Screens.shownColour(cam.imageIndicator));
        assertEquals(NO_CHIP, Screens.shownColour(cam.ColorResultView));
        assertEquals(OK_OFF, Screens.shownColour((ImageView) cam.imgBtnCamResultOk));

        Screens.tapOnColour(cam, 200, 200, 20, 500);
        assertEquals(1, cam.scanCount901);
    }

    @Test
    public void okWithoutAResultStoresNothingAndStays() {
        ActivityController<mCamera> camera = openCameraFromMain("Замер фронта");
        Screens.tapOnColour(camera.get(), 10, 200, 10, 500);
        // A single sample gives no result, so OK refuses with a toast, starts nothing, and writes
        // no R901 key.
        camera.get().findViewById(R.id.imgBtnCamResultOk).performClick();

        assertEquals("Нет результата для фиксации", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera.get()).getNextStartedActivity());
        camera.pause();
        assertFalse(Screens.settings().contains("R901"));
    }

    @Test
    public void leavingWithinTheMeasuringDelayKeepsTheSampleAndScanningGoesOnAfterReturn() {
        ActivityController<mCamera> camera = openCameraFromMain("Замер фронта");
        mCamera cam = camera.get();
        // The tap is given 0 ms, the screen is paused at once, and only then is the looper idled
        // 500 ms; the delayed sample still runs and is counted as 1.
        Screens.tapOnColour(cam, 60, 140, 90, 0);
        camera.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, cam.scanCount901);

        camera.resume();
        // After resume, a second matching tap completes a result, so the pause did not stop
        // scanning.
        Screens.tapOnColour(cam, 60, 140, 90, 500);
        assertTrue(Screens.text(cam, R.id.textScanResultTotal).endsWith("\n совпадений: 1"));
    }

    @Test
    public void aCameraWithout1024x768KeepsTheSizesItHas() {
        // Robolectric's camera offers previews of 320x240 and 640x480 and pictures up to 800x600.
        Camera.Parameters params = openCameraFromMain("Замер фронта").get().camera.getParameters();
        assertEquals("640x480", params.get("preview-size"));
        assertEquals("1280x960", params.get("picture-size"));
    }
}
