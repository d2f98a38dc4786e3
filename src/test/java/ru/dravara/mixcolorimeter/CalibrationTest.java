/*
 * Robolectric tests for the calibration screen, which lists the RAL references with their stored
 * measurements and sums up how many are measured. Before each screen opens, measurements are
 * planted in the shared settings under RAL_<code>_R90/G90/B90 keys. The screen is reached through
 * the main screen's menu item, which fills the reference tables. Rows are read through the
 * adapter's getView and their buttons are pressed; a started camera is given taps, and the test
 * reads back what it stores. The last tests check that the Lab correction fields are saved when
 * the screen pauses and are used by the corrected chips.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    /**
     * Number of reference rows the adapter is expected to hold; filling every code from RAL_START
     * to RAL_COUNT must also count up to this number.
     */
    private static final int REFERENCES = 206;
    /**
     * Light grey the rows show in place of a chip that has no measurement.
     */
    private static final int NO_CHIP = Color.rgb(0xD0, 0xD0, 0xD0);

    /** Calibration as it is reached: from the main screen's menu, which fills the reference tables. */
    private static ActivityController<Calibration> openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(main).clickMenuItem(R.id.menu_calibration);
        // The intent that the menu item started is reused, so Calibration receives whatever the
        // main screen put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Calibration> calibration = Robolectric.buildActivity(Calibration.class, intent).setup().visible();
        // Idling the main looper runs work posted during setup, so the list and summary are filled
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return calibration;
    }

    /**
     * Stores a 90-degree measurement for one reference under the key names the screen reads;
     * commit writes synchronously, so an activity built afterwards sees it.
     */
    private static void measured(int code, int r, int g, int b) {
        Screens.settings().edit().putInt("RAL_" + code + "_R90", r).putInt("RAL_" + code + "_G90", g)
                .putInt("RAL_" + code + "_B90", b).commit();
    }

    /** The list row of a reference, as the list draws it. */
    private static View row(Calibration calibration, int code) {
        // Walks the adapter's items rather than the list's children, so a row can be reached
        // whether or not the list has laid it out; a null convertView makes getView inflate a
        // fresh row.
        for (int i = 0; i < calibration.ralAdapter.getCount(); i++) {
            if (calibration.ralAdapter.getRal(i).colorcode.equals(Integer.toString(code))) {
                return calibration.ralAdapter.getView(i, null, calibration.RalData);
            }
        }
        // A missing code fails the test instead of handing back null.
        throw new AssertionError("no row for RAL " + code);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int rowColour(View row, int id) {
        return Screens.shownColour((ImageView) row.findViewById(id));
    }

    @Test
    public void listShowsEveryReferenceMeasuredOrNotAndTheSummary() {
        // Two references measured: the summary is expected to count 2 of REFERENCES and, being
        // incomplete, to be red.
        measured(1000, 214, 180, 129);
        measured(9010, 231, 226, 215);
        Calibration calibration = openFromMenu().get();

        assertEquals(REFERENCES, calibration.ralAdapter.getCount());
        View measuredRow = row(calibration, 1000);
        assertEquals("RAL: 1000", rowText(measuredRow, R.id.ralTitle));
        assertEquals("Зелёно-бежевый", rowText(measuredRow, R.id.ralColorName));
        // The etalon chip shows the reference colour; the measurement was planted 10 below it in
        // each channel: 224-10=214, 190-10=180, 139-10=129.
        assertEquals(Color.rgb(224, 190, 139), rowColour(measuredRow, R.id.imgRalItemEtalon));
        assertEquals(Color.rgb(214, 180, 129), rowColour(measuredRow, R.id.imgRalItemChip90));
        // The 90 text shows the measurement, while the ralRGB45 field carries the reference,
        // labelled ET, not a 45-degree reading.
        assertEquals("RGB 90': (214, 180, 129)", rowText(measuredRow, R.id.ralRGB90));
        assertEquals("RGB ET': (224, 190, 139)", rowText(measuredRow, R.id.ralRGB45));
        // Only the match line's presence is checked, since its value comes out of the Lab
        // computation.
        assertTrue(rowText(measuredRow, R.id.ralLab90).contains("\nСовпадение: "));

        View notMeasured = row(calibration, 3000);
        // An unmeasured reference shows no colour name, the grey chip in both the 90 and 45
        // places, and only the label in its RGB text.
        assertEquals("", rowText(notMeasured, R.id.ralColorName));
        assertEquals(NO_CHIP, rowColour(notMeasured, R.id.imgRalItemChip90));
        assertEquals(NO_CHIP, rowColour(notMeasured, R.id.imgRalItemChip45));
        assertEquals("RGB 90':", rowText(notMeasured, R.id.ralRGB90));
        // The list hands the view that showed RAL 1000 to the next, unmeasured row.
        View reused = calibration.ralAdapter.getView(1, measuredRow, calibration.RalData);
        assertEquals("RAL: 1001", rowText(reused, R.id.ralTitle));
        // The reference text must be cleared, not left holding RAL 1000's values from the reused
        // view.
        assertEquals("", rowText(reused, R.id.ralRGB45));

        TextView summary = calibration.findViewById(R.id.calibrTexInfo);
        // The actual summary is passed as the message, so a failing prefix shows what was drawn.
        assertTrue(summary.getText().toString(), summary.getText().toString()
                .startsWith("Неполная калибровка, 2 из " + REFERENCES + "\nСредний Коэф. Lab: "));
        assertEquals(Color.RED, summary.getCurrentTextColor());
    }

    @Test
    public void allReferencesMeasuredPassTheCalibration() {
        SharedPreferences.Editor settings = Screens.settings().edit();
        // Every code in the range gets the same grey 100,100,100; the summary must then count all
        // REFERENCES as measured and turn cyan.
        for (int code = MainActivity.RAL_START; code < MainActivity.RAL_COUNT; code++) {
            settings.putInt("RAL_" + code + "_R90", 100).putInt("RAL_" + code + "_G90", 100).putInt("RAL_" + code + "_B90", 100);
        }
        settings.commit();
        TextView summary = openFromMenu().get().findViewById(R.id.calibrTexInfo);
        // Only the first line is compared; the lines after it carry the average Lab factor.
        assertEquals("Калибровка пройдена, " + REFERENCES + " из " + REFERENCES, summary.getText().toString().split("\n")[0]);
        assertEquals(Color.CYAN, summary.getCurrentTextColor());
    }

    @Test
    public void rowEditButtonMeasuresThatReferenceWithTheCamera() {
        ActivityController<Calibration> controller = openFromMenu();
        Calibration calibration = controller.get();
        // The first row under the header is RAL 1000.
        View shownRow = calibration.RalData.getChildAt(1);
        assertEquals("RAL: 1000", rowText(shownRow, R.id.ralTitle));
        // The row's 90 edit button starts the camera for that reference.
        shownRow.findViewById(R.id.btnRalItemEdit90).performClick();
        Intent cameraIntent = shadowOf(calibration).getNextStartedActivity();
        assertEquals(mCamera.class.getName(), cameraIntent.getComponent().getClassName());
        // Pausing the calibration screen follows the order Android uses when the camera takes
        // over; it is resumed below, once the result has been handed back.
        controller.pause();

        ActivityController<mCamera> camera = Robolectric.buildActivity(mCamera.class, cameraIntent).setup().visible();
        // The camera takes the reference to measure from the intent and shows it as its scan
        // target.
        assertEquals("Калибровка RAL 1000", Screens.text(camera.get(), R.id.textScanTarget));
        // Two taps on the same colour: as CameraTest shows, one sample leaves no result and a
        // second matching one gives a result that OK can confirm.
        Screens.tapOnColour(camera.get(), 214, 180, 129, 500);
        Screens.tapOnColour(camera.get(), 214, 180, 129, 500);
        camera.get().findViewById(R.id.imgBtnCamResultOk).performClick();
        // For a calibration measurement, OK finishes the camera instead of starting the main
        // screen.
        assertTrue(camera.get().isFinishing());
        camera.pause();

        // The stored value is the camera's reading of the tapped colour, so it is checked within 4
        // of 214 and then used as the exact expected value below.
        int r = Screens.settings().getInt("RAL_1000_R90", 0);
        assertTrue("stored " + r, Math.abs(r - 214) <= 4);
        // Robolectric does not deliver the result by itself; RESULT_CANCELED is what a finishing
        // activity returns without setResult, and the screen answers with a toast but still
        // rebuilds its list.
        shadowOf(calibration).receiveResult(cameraIntent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertEquals("Камера закрыта ", ShadowToast.getTextOfLatestToast());
        assertEquals(REFERENCES, calibration.ralAdapter.getCount());
        // Comparing the chip with the stored triple shows that the list re-reads the settings
        // after the result.
        assertEquals(Color.rgb(r, Screens.settings().getInt("RAL_1000_G90", 0), Screens.settings().getInt("RAL_1000_B90", 0)),
                rowColour(row(calibration, 1000), R.id.imgRalItemChip90));
    }

    @Test
    public void rowClearButtonForgetsThatMeasurement() {
        measured(1000, 214, 180, 129);
        measured(9010, 231, 226, 215);
        Calibration calibration = openFromMenu().get();

        row(calibration, 1000).findViewById(R.id.BtnCalibrClearRal90).performClick();
        assertEquals("Калибровка фронта RAL 1000 успешно очищена", ShadowToast.getTextOfLatestToast());
        // Clearing writes 0 rather than removing the key, so the read with default -1 returns 0.
        assertEquals(0, Screens.settings().getInt("RAL_1000_R90", -1));
        // A zero measurement is drawn as unmeasured, so the chip turns grey again, RAL 9010 is
        // untouched, and the summary drops from 2 to 1.
        assertEquals(NO_CHIP, rowColour(row(calibration, 1000), R.id.imgRalItemChip90));
        assertEquals(Color.rgb(231, 226, 215), rowColour(row(calibration, 9010), R.id.imgRalItemChip90));
        assertTrue(Screens.text(calibration, R.id.calibrTexInfo).startsWith("Неполная калибровка, 1 из "));
    }

    @Test
    public void correctionFieldsAreStoredOnLeavingAndUsedByTheCorrectedChips() {
        measured(9010, 200, 195, 185);
        ActivityController<Calibration> first = openFromMenu();
        // With nothing stored, the two lightness fields start at 0 and the a and b factors at 1.0.
        assertEquals("0", Screens.text(first.get(), R.id.editLabCorrectWhiteL));
        assertEquals("0", Screens.text(first.get(), R.id.editLabCorrectL));
        assertEquals("1.0", Screens.text(first.get(), R.id.editLabCorrectA));
        assertEquals("1.0", Screens.text(first.get(), R.id.editLabCorrectB));
        // The 45 chip of RAL 9010 with default corrections is the baseline for the corrected
        // colour checked at the end.
        int uncorrected = rowColour(row(first.get(), 9010), R.id.imgRalItemChip45);

        ((EditText) first.get().findViewById(R.id.editLabCorrectWhiteL)).setText("10");
        ((EditText) first.get().findViewById(R.id.editLabCorrectL)).setText("-5");
        ((EditText) first.get().findViewById(R.id.editLabCorrectA)).setText("1.02");
        ((EditText) first.get().findViewById(R.id.editLabCorrectB)).setText("0.98");
        // Leaving the screen saves the four fields as strings under the LAB_CORRECT_* keys.
        first.pause().stop().destroy();
        assertEquals("10", Screens.settings().getString("LAB_CORRECT_WL", null));
        assertEquals("-5", Screens.settings().getString("LAB_CORRECT_BL", null));
        assertEquals("1.02", Screens.settings().getString("LAB_CORRECT_A", null));
        assertEquals("0.98", Screens.settings().getString("LAB_CORRECT_B", null));

        Calibration again = openFromMenu().get();
        assertEquals("10", Screens.text(again, R.id.editLabCorrectWhiteL));
        assertEquals("-5", Screens.text(again, R.id.editLabCorrectL));
        assertEquals("1.02", Screens.text(again, R.id.editLabCorrectA));
        assertEquals("0.98", Screens.text(again, R.id.editLabCorrectB));
        int corrected = rowColour(row(again, 9010), R.id.imgRalItemChip45);
        // White L +10 and black L -5 make the corrected chip at least 6 higher in green than the
        // baseline.
        assertTrue(Color.green(corrected) > Color.green(uncorrected) + 5);
    }

    @Test
    public void aFieldLeftEmptyOrWithADecimalLKeepsItsStoredValueOnLeaving() {
        // Stored strings that must survive the invalid entries typed below.
        Screens.settings().edit().putString("LAB_CORRECT_WL", "4").putString("LAB_CORRECT_BL", "2").commit();
        ActivityController<Calibration> calibration = openFromMenu();
        ((EditText) calibration.get().findViewById(R.id.editLabCorrectWhiteL)).setText("");
        ((EditText) calibration.get().findViewById(R.id.editLabCorrectL)).setText("2.5");
        ((EditText) calibration.get().findViewById(R.id.editLabCorrectA)).setText("1.05");
        // Pause alone saves: the empty white L and the decimal black L are rejected and keep 4 and
        // 2, while the valid a factor 1.05 replaces the stored value.
        calibration.pause();
        assertEquals("4", Screens.settings().getString("LAB_CORRECT_WL", null));
        assertEquals("2", Screens.settings().getString("LAB_CORRECT_BL", null));
        assertEquals("1.05", Screens.settings().getString("LAB_CORRECT_A", null));
    }

    /** Robolectric does not carry out navigateUpTo, so this checks where Up leads. */
    @Test
    public void toolbarUpLeadsToTheMainScreen() {
        Calibration calibration = openFromMenu().get();
        // A navigation icon shows that Up is enabled; the parent intent names MainActivity as its
        // destination.
        assertNotNull(((Toolbar) calibration.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals(MainActivity.class.getName(),
                calibration.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
