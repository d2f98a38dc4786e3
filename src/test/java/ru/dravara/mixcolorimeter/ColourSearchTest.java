/*
 * Robolectric tests for the main screen's colour search. The search calibrates the stored front
 * and flop colours by the nearest measured RAL reference, then opens the shop browser with an
 * address made of colour windows. Each test plants three reference measurements and a front colour
 * in the settings, presses the open-browser button, and reads the info text and the started
 * intent. The address is parsed with a regular expression for each channel's from and to values,
 * and the corrected RGB is read back from the info text.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ColourSearchTest {

    /** RAL references as measured by this phone, stored as the camera stores them. */
    private static void measuredReferences(SharedPreferences.Editor settings) {
        // Three references spread over a light, a red and a dark blue reading, so each test colour
        // has one clear nearest reference.
        settings.putInt("RAL_9010_R90", 231).putInt("RAL_9010_G90", 226).putInt("RAL_9010_B90", 215)
                .putInt("RAL_3000_R90", 160).putInt("RAL_3000_G90", 30).putInt("RAL_3000_B90", 30)
                .putInt("RAL_5010_R90", 10).putInt("RAL_5010_G90", 60).putInt("RAL_5010_B90", 120);
    }

    private static MainActivity searchFor(int r, int g, int b, SharedPreferences.Editor settings) {
        measuredReferences(settings);
        // Extra keys a caller put on the editor, such as the flop or the Lab corrections, are
        // committed in the same write.
        settings.putInt("R901", r).putInt("G901", g).putInt("B901", b).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.btnMainOpenBrowser).performClick();
        return main;
    }

    private static int[] window(String address, String channel) {
        // Brackets in the address are URL-encoded as %5B and %5D, and the pattern also accepts
        // negative values.
        Matcher m = Pattern.compile(channel + "%5Bfrom%5D=(-?\\d+)&" + channel + "%5Bto%5D=(-?\\d+)").matcher(address);
        assertTrue(address, m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    @Test
    public void frontColourIsCalibratedByTheNearestReferenceAndOpensTheShop() {
        // The front is read as this phone read RAL 9010, so calibrated it is RAL 9010 itself.
        MainActivity main = searchFor(231, 226, 215, Screens.settings().edit());

        String info = Screens.text(main, R.id.mainTextInfo);
        assertTrue(info, info.contains("Калибровка по RAL : 9010"));
        assertTrue(info, info.contains("RGB после коррекции: "));
        assertTrue(info, info.contains(" Отличное совпадение"));

        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Browser.class.getName(), shop.getComponent().getClassName());
        String address = shop.getDataString();
        assertTrue(address, address.startsWith("http://paintshop.example/colorimeter?&r_90%5Bfrom%5D="));
        // The RAL 9010 reference the front windows should centre on; each window's start plus 3
        // must land within 2 of it.
        int[] reference = {241, 236, 225};
        String[] channels = {"r", "g", "b"};
        for (int i = 0; i < 3; i++) {
            int[] fromTo = window(address, channels[i] + "_90");
            // Each window is 6 wide, 3 either side of the centre: a centre of 241 gives 238 to
            // 244.
            assertEquals(6, fromTo[1] - fromTo[0]);
            assertTrue(address, Math.abs(fromTo[0] + 3 - reference[i]) <= 2);
        }
        // With no flop stored, the address carries no _45 windows.
        assertFalse(address, address.contains("_45"));

        Browser browser = Robolectric.buildActivity(Browser.class, shop).setup().get();
        assertEquals(address, shadowOf((WebView) browser.findViewById(R.id.webBrowser)).getLastLoadedUrl());
    }

    @Test
    public void flopColourIsSearchedBesideTheFront() {
        // The flop is read as this phone read RAL 3000, so calibrated it is RAL 3000 itself.
        MainActivity main = searchFor(231, 226, 215, Screens.settings().edit()
                .putInt("R451", 160).putInt("G451", 30).putInt("B451", 30));
        String address = shadowOf(main).getNextStartedActivity().getDataString();
        // The flop reading matches RAL 3000, so its windows centre on that reference while the
        // front still uses RAL 9010.
        int[] reference = {167, 41, 32};
        String[] channels = {"r", "g", "b"};
        for (int i = 0; i < 3; i++) {
            int[] fromTo = window(address, channels[i] + "_45");
            assertTrue(address, Math.abs(fromTo[0] + 3 - reference[i]) <= 2);
        }
    }

    @Test
    public void aDarkFrontIsCalibratedByAMeasuredReferenceNotAnUnmeasuredOne() {
        // Among the measured readings, 30,30,35 is nearest the dark blue one, so unmeasured
        // references, drawn as zero, do not win.
        MainActivity main = searchFor(30, 30, 35, Screens.settings().edit());
        String info = Screens.text(main, R.id.mainTextInfo);
        assertTrue(info, info.contains("Калибровка по RAL : 5010"));
        assertEquals(Browser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAFrontColourNothingIsSearched() {
        // An all-zero front counts as no colour, giving a toast and no started activity.
        MainActivity main = searchFor(0, 0, 0, Screens.settings().edit());
        assertEquals("Нет цвета для поиска!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static int[] corrected(String info) {
        Matcher m = Pattern.compile("RGB после коррекции: (\\d+), (\\d+), (\\d+)").matcher(info);
        assertTrue(info, m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    @Test
    public void lightnessCorrectionIsKeptOnlyWhereItBringsTheScanNearerTheReference() {
        // Calibration stores the corrections as text: white L +10 %.
        SharedPreferences.Editor settings = Screens.settings().edit().putString("LAB_CORRECT_WL", "10")
                .putString("LAB_CORRECT_BL", "0").putString("LAB_CORRECT_A", "1").putString("LAB_CORRECT_B", "1");
        // Darker than RAL 9010: a lighter L brings it nearer, so the correction is kept.
        String info = Screens.text(searchFor(200, 195, 185, settings), R.id.mainTextInfo);
        // The info text reports the white and black L corrections that were applied.
        assertTrue(info, info.contains("заз. коррекции: бел. 10, черн. 0"));
        int[] darker = corrected(info);
        // 200,195,185 is darker than RAL 9010's reading, so the lifted L takes each channel more
        // than 5 above the scan.
        assertTrue(info, darker[0] > 205 && darker[1] > 200 && darker[2] > 190);

        // Lighter than RAL 9010: a lighter L would take it away, so the scan stays as it is.
        int[] lighter = corrected(Screens.text(searchFor(250, 250, 245, Screens.settings().edit()), R.id.mainTextInfo));
        assertTrue(Math.abs(lighter[0] - 250) <= 1 && Math.abs(lighter[1] - 250) <= 1 && Math.abs(lighter[2] - 245) <= 1);
    }
}
