/*
 * Checks what the main screen shows for a stored front and flop colour, what its delete buttons
 * do, and where its toolbar menu leads. Each test writes six colour channels into the app's
 * preferences through Screens, then starts MainActivity, so the screen is built from those values.
 * The tests then read the chips, the labels and the preferences through the Screens helpers.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The colour a chip shows when no colour is stored for it. The delete test expects this colour
     * after each delete.
     */
    private static final int NO_CHIP = Color.rgb(0xD0, 0xD0, 0xD0);

    private MainActivity startWithFrontAndFlop() {
        // Keys ending in 901 hold the front and keys ending in 451 hold the flop, matching the
        // chip and label ids checked below. The test commits these values before the activity is
        // built, so they are already stored when the screen reads them.
        Screens.settings().edit()
                .putInt("R901", 200).putInt("G901", 100).putInt("B901", 50)
                .putInt("R451", 30).putInt("G451", 60).putInt("B451", 90).commit();
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so its views can be found and clicked.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void showsStoredFrontAndFlopWithTheirRgbAndLab() {
        MainActivity main = startWithFrontAndFlop();

        assertEquals(Color.rgb(200, 100, 50), Screens.shownColour(main.findViewById(R.id.imgMainChip901)));
        assertEquals("RGB: 200, 100, 50", Screens.text(main, R.id.textRGB_901));
        // These Lab strings are the values the screen is expected to derive from RGB 200, 100, 50.
        // They are printed with three decimals.
        assertEquals("Lab: 53.626, 36.312, 45.379", Screens.text(main, R.id.textLab_901));
        assertEquals(Color.rgb(30, 60, 90), Screens.shownColour(main.findViewById(R.id.imgMainChip451)));
        assertEquals("RGB: 30, 60, 90", Screens.text(main, R.id.textRGB_451));
        assertEquals("Lab: 24.469, -0.561, -21.301", Screens.text(main, R.id.textLab_451));
    }

    @Test
    public void deleteFrontThenFlopClearsEachChipAndItsStoredColourAlone() {
        MainActivity main = startWithFrontAndFlop();

        Screens.viewWithText(main, "Удалить фронт").performClick();
        assertEquals(NO_CHIP, Screens.shownColour(main.findViewById(R.id.imgMainChip901)));
        assertEquals("RGB: ", Screens.text(main, R.id.textRGB_901));
        // With -1 as the default, a removed key would lower the sum. The check therefore expects
        // the three channels to be kept and set to zero, not deleted.
        assertEquals(0, Screens.settings().getInt("R901", -1) + Screens.settings().getInt("G901", -1)
                + Screens.settings().getInt("B901", -1));
        // The flop chip and its stored red channel must be unchanged, which proves the front
        // delete touched only the front.
        assertEquals(Color.rgb(30, 60, 90), Screens.shownColour(main.findViewById(R.id.imgMainChip451)));
        assertEquals(30, Screens.settings().getInt("R451", 0));

        Screens.viewWithText(main, "Удалить флоп").performClick();
        assertEquals(NO_CHIP, Screens.shownColour((ImageView) main.findViewById(R.id.imgMainChip451)));
        assertEquals("RGB: ", Screens.text(main, R.id.textRGB_451));
        assertEquals(0, Screens.settings().getInt("R451", -1) + Screens.settings().getInt("G451", -1)
                + Screens.settings().getInt("B451", -1));
    }

    @Test
    public void toolbarMenuOpensCalibrationBrowserAndAbout() {
        MainActivity main = startWithFrontAndFlop();
        // Runs work still waiting on the main looper so the toolbar's menu is filled in before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals(4, menu.size());
        assertEquals("Калибровка", menu.findItem(R.id.menu_calibration).getTitle().toString());
        assertEquals("Магазин", menu.findItem(R.id.menu_browser).getTitle().toString());
        assertEquals("О программе", menu.findItem(R.id.menu_about).getTitle().toString());
        assertEquals("Настройки", menu.findItem(R.id.action_settings).getTitle().toString());

        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.menu_calibration);
        // getNextStartedActivity removes the intent it returns. Each check therefore sees only the
        // activity started by the click just before it.
        assertEquals(Calibration.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_browser);
        assertEquals(Browser.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_about);
        assertEquals(About.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_settings);
        // The settings item starts no activity.
        assertNull(shadow.getNextStartedActivity());
    }
}
