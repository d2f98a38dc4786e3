/*
 * Robolectric tests for the colour catalogue screen: a form backed by a database, with add,
 * search, show-all, edit, save, delete and reset buttons above a result list. Each test gets a
 * fresh activity through the field initialiser, and a @Before step gives Robolectric the view the
 * window focused. Helpers type into the form, press buttons, and render every adapter item through
 * getView into one pipe-separated string, so tests compare whole rows. Colour searches that find
 * nothing retry with a wider window on the main looper, which the tests advance with idleFor.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * JUnit makes a new instance for each test, so each test builds its own activity; Robolectric
     * gives each test fresh app data, and the first record added gets ID 1.
     */
    private final Database db = Robolectric.buildActivity(Database.class).setup().visible().get();

    /**
     * The window gives the first field focus (the app targets SDK 22); Robolectric's
     * Activity.getCurrentFocus reports only what the test hands it, so it is handed that view.
     */
    @Before
    public void focusAsTheWindowGivesIt() {
        View focused = db.getWindow().getCurrentFocus();
        // The field the window focuses first is the ID field.
        assertEquals(R.id.etID, focused.getId());
        shadowOf(db).setCurrentFocus(focused);
    }

    private void type(int id, String text) {
        ((EditText) db.findViewById(id)).setText(text);
    }

    /**
     * Fills every form field; colour fields past the given values are set empty, so passing fewer
     * than six leaves the rest blank.
     */
    private void fill(String title, String manufacturer, String colorcode, String panel, boolean effect, String... rgb) {
        type(R.id.etTitle, title);
        type(R.id.atManufacturer, manufacturer);
        type(R.id.etColorcode, colorcode);
        type(R.id.etPanel, panel);
        ((Switch) db.findViewById(R.id.swEffectDB)).setChecked(effect);
        int[] fields = {R.id.etR90, R.id.etG90, R.id.etB90, R.id.etR45, R.id.etG45, R.id.etB45};
        for (int i = 0; i < fields.length; i++) type(fields[i], i < rgb.length ? rgb[i] : "");
    }

    private void add(String title, String manufacturer, String colorcode, String panel, boolean effect, String... rgb) {
        fill(title, manufacturer, colorcode, panel, effect, rgb);
        db.findViewById(R.id.btnAddBD).performClick();
    }

    private void addSamples() {
        // Three records with IDs 1, 2 and 3 in this order: silver with front and flop, red with a
        // front only, and green with both.
        add("Серебро", "lada", "610", "дверь", true, "180", "182", "185", "120", "122", "126");
        add("Красный", "kia", "r2", "крыло", false, "200", "0", "30");
        add("Зелёный", "lada", "380", "капот", false, "10", "255", "10", "20", "250", "30");
        // A value in the ID field is treated as editing and blocks adding, so the field is emptied
        // after the samples.
        type(R.id.etID, "");
    }

    private void search() {
        db.findViewById(R.id.btnSearchBD).performClick();
    }

    /** Each list row as the list draws it: id, title, manufacturer, colour code, panel, effect, RGB. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        int[] ids = {R.id.itemID, R.id.tvTitle, R.id.tvManuf, R.id.tvColorcode, R.id.tvPanel, R.id.tvEffect, R.id.tvRGB90, R.id.tvRGB45};
        // Each item is drawn with a null convertView, so every row is read whether or not the list
        // shows it.
        for (int i = 0; i < db.boxAdapter.getCount(); i++) {
            View row = db.boxAdapter.getView(i, null, db.lvData);
            StringBuilder text = new StringBuilder();
            // A pipe after each field keeps empty fields visible in the string.
            for (int id : ids) text.append(((TextView) row.findViewById(id)).getText()).append('|');
            rows.add(text.toString());
        }
        return rows;
    }

    private String status() {
        return Screens.text(db, R.id.textDDD);
    }

    @Test
    public void addStoresTheRecordUpperCasedAndShowsIt() {
        add("Серебро", "lada", "610", "дверь", true, "180", "182", "185", "120", "122", "126");

        assertEquals("Запись добавлена", ShadowToast.getTextOfLatestToast());
        // The status gives the new row's ID, then the count of rows now listed.
        assertEquals("ID вставленой строки = 1 \n--- Найдено: 1 строк --- \n", status());
        // Text fields are stored upper-cased, the colour code included; the effect switch shows as
        // Effect, and the two colours as labelled triples.
        assertEquals(List.of("1|СЕРЕБРО|LADA|610|ДВЕРЬ| Effect|RGB90': (180, 182, 185)|RGB45': (120, 122, 126)|"), rows());
    }

    @Test
    public void addIsRefusedWithoutTitleColourCodeOr90ColourAndWhileEditing() {
        // Refusals are checked by their toasts in the order title, colour code, front RGB; a
        // flop-only colour does not satisfy the last check.
        add("", "lada", "610", "", false, "1", "2", "3");
        assertEquals("Не заполнен заголовок", ShadowToast.getTextOfLatestToast());
        add("Серебро", "lada", "", "", false, "1", "2", "3");
        assertEquals("Не заполнен Код Цвета", ShadowToast.getTextOfLatestToast());
        add("Серебро", "lada", "610", "", false, "", "", "", "1", "2", "3");
        assertEquals("Не заполнен цвет RGB", ShadowToast.getTextOfLatestToast());
        // With an ID typed, an otherwise valid add is refused because the form counts as editing.
        type(R.id.etID, "7");
        add("Серебро", "lada", "610", "", false, "1", "2", "3");
        assertEquals("Редактируется запись. Нельзя добавить.", ShadowToast.getTextOfLatestToast());

        db.findViewById(R.id.btnAllReadBD).performClick();
        // None of the four attempts stored a row.
        assertEquals("--- Все записи: --- \n--- Найдено: 0 строк --- \n", status());
    }

    @Test
    public void showAllListsByManufacturerThenNewestFirst() {
        addSamples();
        db.findViewById(R.id.btnAllReadBD).performClick();
        assertEquals("--- Все записи: --- \n--- Найдено: 3 строк --- \n", status());
        List<String> rows = rows();
        assertEquals(3, rows.size());
        // KIA sorts before LADA, and within LADA the later ID 3 comes before ID 1.
        assertTrue(rows.get(0).startsWith("2|КРАСНЫЙ|KIA|"));
        assertTrue(rows.get(1).startsWith("3|ЗЕЛЁНЫЙ|LADA|"));
        assertTrue(rows.get(2).startsWith("1|СЕРЕБРО|LADA|"));

        // The list hands the view that showed ЗЕЛЁНЫЙ's flop to КРАСНЫЙ, which has none.
        View reused = db.boxAdapter.getView(0, db.boxAdapter.getView(1, null, db.lvData), db.lvData);
        // A row without a flop must overwrite the reused chip with light grey instead of keeping
        // the green flop.
        assertEquals(Color.rgb(0xD0, 0xD0, 0xD0), Screens.shownColour((ImageView) reused.findViewById(R.id.imgItemChip45)));
    }

    @Test
    public void searchByIdAloneOrByAnyMixOfTextFields() {
        addSamples();
        // A number in the ID field makes the search use the ID alone: the typed title and
        // manufacturer match no record, yet record 3 is found.
        fill("красный", "lada", "", "", false);
        type(R.id.etID, "3");
        search();
        assertEquals("--- Результаты поиска: --- \n--- Найдено: 1 строк --- \n", status());
        assertTrue(rows().get(0).startsWith("3|ЗЕЛЁНЫЙ|"));

        type(R.id.etID, "");
        // Text fields match a part of the stored value, and lower-case input finds upper-cased
        // records, so ada finds both LADA rows.
        fill("", "ada", "", "", false);
        search();
        assertEquals(2, rows().size());
        // Every filled field must match: LADA together with code part 38 leaves only record 3.
        fill("", "lada", "38", "", false);
        search();
        assertTrue(rows().get(0).startsWith("3|ЗЕЛЁНЫЙ|LADA|380|"));
        fill("ЕРЕБ", "", "", "двер", false);
        search();
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("1|СЕРЕБРО|"));
    }

    @Test
    public void searchByColourFindsChannelsAtZeroAnd255At90And45() {
        addSamples();
        // 202,2,29 lies within 2 of red's 200,0,30 in every channel, even where the stored value
        // sits at 0.
        fill("", "", "", "", false, "202", "2", "29");
        search();
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("2|КРАСНЫЙ|"));

        // A flop-only search compares with the stored 45 colour: 20,252,30 finds green's 20,250,30
        // near the 255 end.
        fill("", "", "", "", false, "", "", "", "20", "252", "30");
        search();
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("3|ЗЕЛЁНЫЙ|"));

        // Front and flop together must both match; here each channel is within 3 of green's
        // values.
        fill("", "", "", "", false, "10", "253", "10", "21", "249", "31");
        search();
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("3|ЗЕЛЁНЫЙ|"));
    }

    @Test
    public void emptyColourSearchWidensTheWindowUntilFoundOrGivesUp() {
        addSamples();
        // 10 from the silver record: the windows 3, 6 and 9 find nothing, 12 finds it.
        fill("", "", "", "", false, "170", "182", "185");
        // The first pass finds nothing straight away and announces cycle 0; the wider passes are
        // posted on the main looper.
        search();
        assertEquals(0, rows().size());
        assertEquals("Цикл поиска 0", ShadowToast.getTextOfLatestToast());
        // After 1600 ms, the latest toast names cycle 2 and the silver record is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("Цикл поиска 2", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("1|СЕРЕБРО|"));
        // Once a search ends, the window is back at its default, so the next search starts narrow
        // again.
        assertEquals(Database.DEFAULT_ZAZ, db.zaz);

        fill("", "", "", "", false, "90", "90", "90");
        search();
        // 90,90,90 is far from every record, so the search gives up after five cycles with a toast
        // and again resets the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, rows().size());
        assertEquals("Поиск не дал результатов.\n Всего циклов 5", ShadowToast.getTextOfLatestToast());
        assertEquals(Database.DEFAULT_ZAZ, db.zaz);
    }

    private void editShownRow() {
        // Idling lets the list lay out its children, so getChildAt returns drawn rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list's first child is its header.
        db.lvData.getChildAt(1).findViewById(R.id.btnItemEdit).performClick();
    }

    @Test
    public void editLoadsTheRecordAndSaveUpdatesIt() {
        addSamples();
        fill("", "", "r2", "", false);
        search();
        editShownRow();

        // Edit copies the record into the form, shows the ID block, hides the normal buttons and
        // empties the list.
        assertEquals("Радактируем запись, id:2 \n", status());
        assertEquals("2", Screens.text(db, R.id.etID));
        assertEquals("КРАСНЫЙ", Screens.text(db, R.id.etTitle));
        assertEquals("0", Screens.text(db, R.id.etG90));
        assertEquals(View.VISIBLE, db.findViewById(R.id.RelativeLayoutIdBD).getVisibility());
        assertEquals(View.GONE, db.findViewById(R.id.DbContanerControl).getVisibility());
        assertEquals(0, rows().size());

        type(R.id.etPanel, "бампер");
        // Only R45 is typed for the flop, and the empty G45 and B45 are saved as 0, as the updated
        // row shows.
        type(R.id.etR45, "150");
        db.findViewById(R.id.btnSaveBD).performClick();
        assertEquals("Запись обновлена.", ShadowToast.getTextOfLatestToast());
        // The status is compared from the update count on, since the text before it is not pinned
        // here.
        assertEquals("Обновлено строк = 1 \n--- Найдено: 1 строк --- \n", status().substring(status().indexOf("Обновлено")));
        assertEquals(List.of("2|КРАСНЫЙ|KIA|R2|БАМПЕР| Solid|RGB90': (200, 0, 30)|RGB45': (150, 0, 0)|"), rows());
        // After saving, the form leaves edit mode: the ID is cleared and the normal buttons are
        // back.
        assertEquals("", Screens.text(db, R.id.etID));
        assertEquals(View.GONE, db.findViewById(R.id.RelativeLayoutIdBD).getVisibility());
        assertEquals(View.VISIBLE, db.findViewById(R.id.DbContanerControl).getVisibility());
    }

    private AlertDialog askToDelete() {
        // Show-all sorts KIA first, so the first drawn row, the one edited and deleted here, is
        // record 2.
        db.findViewById(R.id.btnAllReadBD).performClick();
        editShownRow();
        db.findViewById(R.id.btnDelItemBD).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы действительно хотите удалить запись?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void deleteAsksFirstAndRemovesTheRecordOnlyOnYes() {
        addSamples();
        AlertDialog dialog = askToDelete();
        assertEquals("Я передумал", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button only closes the dialog; after idling, all three records are still
        // there.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        db.findViewById(R.id.btnAllReadBD).performClick();
        assertEquals(3, rows().size());

        dialog = askToDelete();
        assertEquals("Да удалить", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Запись удалена", ShadowToast.getTextOfLatestToast());
        // Deleting also empties the list, and show-all afterwards starts with record 3.
        assertEquals("Список очищен \n", status());
        db.findViewById(R.id.btnAllReadBD).performClick();
        assertEquals(2, rows().size());
        assertTrue(rows().get(0).startsWith("3|ЗЕЛЁНЫЙ|"));
    }

    @Test
    public void cancelEditHideResultsAndClearAllResetTheForm() {
        addSamples();
        db.findViewById(R.id.btnAllReadBD).performClick();
        editShownRow();
        // Cancel empties the ID and text fields but leaves the colour fields as the edit loaded
        // them, 200 in R90 here.
        Screens.viewWithText(db, "Отмена").performClick();
        assertEquals("Список очищен \n", status());
        assertEquals("", Screens.text(db, R.id.etID) + Screens.text(db, R.id.etTitle) + Screens.text(db, R.id.atManufacturer));
        assertEquals("200", Screens.text(db, R.id.etR90));
        assertEquals(View.GONE, db.findViewById(R.id.RelativeLayoutIdBD).getVisibility());
        assertEquals(View.VISIBLE, db.findViewById(R.id.DbContanerControl).getVisibility());

        db.findViewById(R.id.btnAllReadBD).performClick();
        // Hiding results empties the list without touching the form.
        Screens.viewWithText(db, "Скрыть результаты").performClick();
        assertEquals(0, rows().size());
        assertEquals("Список очищен \n", status());

        // Clear also empties the colour fields and sets the status to waiting for a request.
        Screens.viewWithText(db, "Очистить").performClick();
        assertEquals("Список очищен \n--- Ожидание запроса --- \n", status());
        assertEquals("", Screens.text(db, R.id.etR90) + Screens.text(db, R.id.etG90) + Screens.text(db, R.id.etB90)
                + Screens.text(db, R.id.etR45) + Screens.text(db, R.id.etG45) + Screens.text(db, R.id.etB45));
    }

    @Test
    public void colourFieldsStartWithTheStoredFrontAndFlop() {
        // Front and flop stored as the camera stores them; a G901 of 0 must show as 0, not as an
        // empty field.
        Screens.settings().edit().putInt("R901", 11).putInt("G901", 0).putInt("B901", 33)
                .putInt("R451", 44).putInt("G451", 55).putInt("B451", 66).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The catalogue is opened from the main screen, and its six colour fields start from R901
        // to B451 in that order.
        Screens.viewWithText(main, "Каталог").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Database opened = Robolectric.buildActivity(Database.class, intent).setup().visible().get();
        assertEquals("11 0 33 44 55 66", String.join(" ", Screens.text(opened, R.id.etR90), Screens.text(opened, R.id.etG90),
                Screens.text(opened, R.id.etB90), Screens.text(opened, R.id.etR45), Screens.text(opened, R.id.etG45),
                Screens.text(opened, R.id.etB45)));
    }
}
