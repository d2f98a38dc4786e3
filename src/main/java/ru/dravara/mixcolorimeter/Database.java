/*
 * An Android screen that keeps colour readings in a local SQLite table and lets the user search,
 * list, add, update and delete them through one form. Each reading has a title, manufacturer,
 * colour code, panel, an effect flag and two RGB triplets labelled 90' and 45'. Button handlers
 * read the form, turn empty RGB fields into "0", query or write through the inner DBHelper, and
 * pass each result row as a string array to fillData, which appends it to the products list behind
 * the ListView adapter. A search that finds nothing widens its per-channel tolerance zaz and calls
 * itself again after a delay; zaz and scancount carry that state between calls. Editing loads one
 * row into the form and swaps the control panel for the ID panel, and ClearResultBD puts the
 * default layout back.
 */
package ru.dravara.mixcolorimeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The public methods that take a View are button handlers. onClick serves several buttons and
 * tells them apart by the clicked view's id.
 */
public class Database extends AppCompatActivity implements TextWatcher {

    /**
     * Each handler opens the database through this helper and closes it again before returning, so
     * no connection is held between clicks.
     */
    DBHelper dbHelper;
    /**
     * Status log shown on screen. Handlers either replace its text or append lines that end in a
     * newline.
     */
    TextView textDDD;
    /**
     * Container for rows built by createItem. It is emptied before each search, write, edit or
     * clear.
     */
    LinearLayout TableListBD;
    /**
     * Control panel. It is hidden while a row is loaded for editing and shown again after an
     * update or a clear.
     */
    LinearLayout DbContanerControl;
    /**
     * Panel holding the ID field. It is hidden at start and shown only by prepareEditItemBD.
     */
    RelativeLayout relativeLayoutIdBD;

    /**
     * A non-empty etID changes what the buttons do: search looks up that exact id, Save updates
     * that row, and Add refuses to run.
     */
    EditText etID, etTitle, etColorcode, etPanel;
    EditText etR90, etG90, etB90, etR45, etG45, etB45;
    Switch swEffectDB;

    ImageButton btnSearchBD, btnAddBD, btnAllReadBD, btnSaveBD, btnDelItemBD;
    AutoCompleteTextView atManufacturer;

    /**
     * Preferences file with saved RGB readings under the keys below. loadSettings copies them into
     * the RGB fields.
     */
    private SharedPreferences mixSettings;
    public static final String PREFERENCES_R901 = "R901";
    public static final String PREFERENCES_G901 = "G901";
    public static final String PREFERENCES_B901 = "B901";
    public static final String PREFERENCES_R451 = "R451";
    public static final String PREFERENCES_G451 = "G451";
    public static final String PREFERENCES_B451 = "B451";
    public static final String PREFERENCES_FILENAME = "mixsettings";
    public static final String PREFERENCES_SCAN_TARGET = "SCAN_TARGET";

    /**
     * Starting RGB tolerance for search. zaz returns to this value when a search chain either
     * finds rows or gives up.
     */
    public static final int DEFAULT_ZAZ = 3;
    int pR90, pG90, pB90, pR45, pG45, pB45;
    BoxAdapter boxAdapter;
    /**
     * Backing list for boxAdapter. It is cleared before each query and filled one row at a time by
     * fillData.
     */
    ArrayList<Product> products = new ArrayList<>();
    ListView lvData;
    /**
     * Flipped on every createItem call, so consecutive rows get alternating background colours.
     */
    boolean zebra;
    /**
     * Current plus/minus window applied to each RGB channel in search. Each empty retry adds 3 to
     * it.
     */
    int zaz = DEFAULT_ZAZ;
    /**
     * Number of widened retries already made in the current search chain.
     */
    int scancount = 0;

    /**
     * Created together with the activity, so the Runnables it posts for search retries run on the
     * main thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on databases that
     * already exist.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "mixcolorimeter.db";
    private static final String DATABASE_TABLE = "colorimeter";

    /**
     * The key column is an autoincrement integer primary key, so each lookup by COLUMN_ID matches
     * at most one row.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SYSTEM = "system";
    public static final String COLUMN_MANUFACTURER = "manufacturer";
    public static final String COLUMN_COLORCODE = "colorcode";
    public static final String COLUMN_PANEL = "panel";
    public static final String COLUMN_VARIANT = "variant";
    public static final String COLUMN_EFFECT = "is_effect";
    public static final String COLUMN_GRAINSIZE = "grainsize";
    public static final String COLUMN_R90 = "r90";
    public static final String COLUMN_G90 = "g90";
    public static final String COLUMN_B90 = "b90";
    public static final String COLUMN_R45 = "r45";
    public static final String COLUMN_G45 = "g45";
    public static final String COLUMN_B45 = "b45";
    public static final String COLUMN_HEX90 = "hex90";
    public static final String COLUMN_HEX45 = "hex45";

    /**
     * Carries the record id from onClickDbBtnDelete to the dialog's confirm button. The dialog
     * callback gets no other argument that could hold it.
     */
    int itemIdByDelete;

    /**
     * Dialog id used with showDialog and handled in onCreateDialog.
     */
    private final int ID_DIALOG_DELETE_ITEM_DB = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps depend on order: the adapter must exist before setAdapter, the header is added
        // before setAdapter as older ListView versions require, and loadSettings runs last because
        // it writes into the RGB fields looked up here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // создаем адаптер
        boxAdapter = new BoxAdapter(this, products);

        lvData = (ListView) findViewById(R.id.lvData);

        View headerView = getLayoutInflater().inflate(R.layout.db_header, null);
        lvData.addHeaderView(headerView);
        // присваиваем адаптер списку
        lvData.setAdapter(boxAdapter);

        textDDD = (TextView) findViewById(R.id.textDDD);

        btnSearchBD = (ImageButton) findViewById(R.id.btnSearchBD);
        btnAddBD = (ImageButton) findViewById(R.id.btnAddBD);
        btnAllReadBD = (ImageButton) findViewById(R.id.btnAllReadBD);
        btnSaveBD = (ImageButton) findViewById(R.id.btnSaveBD);
        btnDelItemBD = (ImageButton) findViewById(R.id.btnDelItemBD);

        TableListBD = (LinearLayout) findViewById(R.id.TableListBD);
        DbContanerControl = (LinearLayout) findViewById(R.id.DbContanerControl);
        relativeLayoutIdBD = (RelativeLayout) findViewById(R.id.RelativeLayoutIdBD);
        // The ID panel stays hidden until a row is opened for editing.
        relativeLayoutIdBD.setVisibility(View.GONE);

        atManufacturer = (AutoCompleteTextView) findViewById(R.id.atManufacturer);
        atManufacturer.addTextChangedListener(this);

        // Suggestions for the manufacturer field come from a string-array resource and appear in a
        // one-line dropdown.
        String[] mCarModels = getResources().getStringArray(R.array.manufacturers);
        ArrayAdapter<String> carModelsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, mCarModels);
        atManufacturer.setAdapter(carModelsAdapter);

        etID = (EditText) findViewById(R.id.etID);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etColorcode = (EditText) findViewById(R.id.etColorcode);
        etPanel = (EditText) findViewById(R.id.etPanel);
        swEffectDB = (Switch) findViewById(R.id.swEffectDB);
        etR90 = (EditText) findViewById(R.id.etR90);
        etG90 = (EditText) findViewById(R.id.etG90);
        etB90 = (EditText) findViewById(R.id.etB90);
        etR45 = (EditText) findViewById(R.id.etR45);
        etG45 = (EditText) findViewById(R.id.etG45);
        etB45 = (EditText) findViewById(R.id.etB45);

        // Building the helper does not open the file yet. The database is opened, and created if
        // it does not exist, on the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DBHelper(this);
        mixSettings = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);

        loadSettings();
    }

    /**
     * A stored triplet is copied into the form only if at least one channel is above zero. Missing
     * keys default to 0, so an all-zero or absent reading leaves the fields empty, while a stored
     * 0,0,12 fills them with 0, 0 and 12.
     */
    void loadSettings() {
        pR90 = mixSettings.getInt(PREFERENCES_R901, 0);
        pG90 = mixSettings.getInt(PREFERENCES_G901, 0);
        pB90 = mixSettings.getInt(PREFERENCES_B901, 0);
        if (pR90 > 0 || pG90 > 0 || pB90 > 0) {
            etR90.setText(Integer.toString(pR90));
            etG90.setText(Integer.toString(pG90));
            etB90.setText(Integer.toString(pB90));
        }

        pR45 = mixSettings.getInt(PREFERENCES_R451, 0);
        pG45 = mixSettings.getInt(PREFERENCES_G451, 0);
        pB45 = mixSettings.getInt(PREFERENCES_B451, 0);
        if (pR45 > 0 || pG45 > 0 || pB45 > 0) {
            etR45.setText(Integer.toString(pR45));
            etG45.setText(Integer.toString(pG45));
            etB45.setText(Integer.toString(pB45));
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case ID_DIALOG_DELETE_ITEM_DB:
                // Вывод диалога с предупреждением об удалении
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // setCancelable(false) stops the back key from closing the dialog, so the user has
                // to choose one of the two buttons.
                builder.setMessage("Вы действительно хотите удалить запись?")
                        .setCancelable(false)
                        .setPositiveButton("Да удалить",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes the row whose id onClickDbBtnDelete stored in
                                        // itemIdByDelete before the dialog opened.
                                        deleteItemBD();
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("Я передумал",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                dialog = builder.create();
                break;

            default:
                break;
        }

        return dialog;
    }

    // Функция заполнения списка Колориметра
    void fillData(String[] result) {

        int id = Integer.parseInt(result[0]);
        String title = result[1];
        String manuf = result[2];
        String colorcode = result[3];
        String panel = result[4];
        String variant = result[5];
        String effekt = result[6];
        String grainsize = result[7];
        String r90 = result[8];
        String g90 = result[9];
        String b90 = result[10];
        String r45 = result[11];
        String g45 = result[12];
        String b45 = result[13];
        // Values go into Product exactly as read from the cursor. Columns that no handler here
        // writes, such as variant and grainsize, come through as null.
        products.add(new Product(id, title, manuf, colorcode, panel, variant, effekt, grainsize, r90, g90, b90, r45, g45, b45));
        boxAdapter.notifyDataSetChanged();
    }

    // Функция выбора из базы данных
    public void onСlickBdBtnSearch(View v) {

        // Убрать клавиатуру
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        //------------- Очистить список и элементы управления
        products.clear();
        boxAdapter.notifyDataSetChanged();
        TableListBD.removeAllViews();
        relativeLayoutIdBD.setVisibility(View.GONE);

        // Собрать данные для выборки
        String id = etID.getText().toString();
        String title = etTitle.getText().toString();
        String manuf = atManufacturer.getText().toString();
        String colorcode = etColorcode.getText().toString();
        String panel = etPanel.getText().toString();
        // An empty RGB field becomes "0". That gives the parseInt calls below a number, and 0 also
        // means the channel was not entered.
        String r90s = etR90.getText().toString();
        if (r90s.length() == 0) {
            r90s = "0";
        }
        String g90s = etG90.getText().toString();
        if (g90s.length() == 0) {
            g90s = "0";
        }
        String b90s = etB90.getText().toString();
        if (b90s.length() == 0) {
            b90s = "0";
        }
        String r45s = etR45.getText().toString();
        if (r45s.length() == 0) {
            r45s = "0";
        }
        String g45s = etG45.getText().toString();
        if (g45s.length() == 0) {
            g45s = "0";
        }
        String b45s = etB45.getText().toString();
        if (b45s.length() == 0) {
            b45s = "0";
        }

        // Получаем данные из бд в виде курсора
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Подготовка параметров запроса ...
        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<>();
        boolean is_search = false;
        textDDD.setText("--- Результаты поиска: --- \n");

        // An id lookup ignores every other field in the form.
        if (id.length() > 0) {
            // Что бы найти по ID все остальные параметры получить не нужно
            is_search = true;
            selection += COLUMN_ID + " = ?";
            selectionArgs.add(id);
        } else {
            // Сбор параметров запроса
            is_search = true;
            // Patterns are wrapped in % and upper-cased to match the upper-cased values that Add
            // and Save store. SQLite's LIKE ignores case only for ASCII letters, so upper-casing
            // is what lets non-ASCII text match regardless of case.
            if (title.length() > 0) {
                selection += COLUMN_TITLE + " LIKE ?";
                selectionArgs.add("%" + title.toUpperCase() + "%");
            }
            if (manuf.length() > 0) {
                // " and " is added only when an earlier condition was written. With title empty
                // and manufacturer "ab", selection is just "manufacturer LIKE ?" with the argument
                // "%AB%".
                if (title.length() > 0) {
                    selection += " and ";
                }
                selection += COLUMN_MANUFACTURER + " LIKE ?";
                selectionArgs.add("%" + manuf.toUpperCase() + "%");
            }
            if (colorcode.length() > 0) {
                if (title.length() > 0 || manuf.length() > 0) {
                    selection += " and ";
                }
                selection += COLUMN_COLORCODE + " LIKE ?";
                selectionArgs.add("%" + colorcode.toUpperCase() + "%");
            }
            if (panel.length() > 0) {
                if (title.length() > 0 || manuf.length() > 0 || colorcode.length() > 0) {
                    selection += " and ";
                }
                selection += COLUMN_PANEL + " LIKE ?";
                selectionArgs.add("%" + panel.toUpperCase() + "%");
            }
            // Уточнение по цвету
            if ( (Integer.parseInt(r90s) > 0 || Integer.parseInt(g90s) > 0 || Integer.parseInt(b90s) > 0) ){
                if (title.length() > 0 || manuf.length() > 0 || colorcode.length() > 0 || panel.length() > 0) {
                    selection += " and ";
                }
                int r90min = Integer.parseInt(r90s) - zaz;
                if (r90min < 0) { r90min = 0; }
                int r90max = Integer.parseInt(r90s) + zaz;
                if (r90max > 255) { r90max = 255;}
                int g90min = Integer.parseInt(g90s) - zaz;
                if (g90min < 0) {g90min = 0; }
                int g90max = Integer.parseInt(g90s) + zaz;
                if (g90max > 255) { g90max = 255; }
                int b90min = Integer.parseInt(b90s) - zaz;
                if (b90min < 0) { b90min = 0; }
                int b90max = Integer.parseInt(b90s) + zaz;
                if (b90max > 255) { b90max = 255; }

                // The bounds are ints computed here, so they are concatenated into the SQL rather
                // than bound. All three channels use inclusive BETWEEN, so with g 100 and zaz 3
                // green admits 97..103.
                selection += COLUMN_R90 + " BETWEEN " + r90min +" and "+ r90max;
                selection += " and "+COLUMN_G90 + " BETWEEN " + g90min +" and "+ g90max;
                selection += " and "+COLUMN_B90 + " BETWEEN " + b90min +" and "+ b90max;
            }
            // Уточнение по цвету 45'
            if ( (Integer.parseInt(r45s) > 0 || Integer.parseInt(g45s) > 0 || Integer.parseInt(b45s) > 0) ){
                // The connector checks every earlier condition, including whether the 90' window
                // was added, so the 45' window joins with " and " only when something comes before
                // it.
                if (title.length() > 0 || manuf.length() > 0 || colorcode.length() > 0 || panel.length() > 0 || Integer.parseInt(r90s) > 0 || Integer.parseInt(g90s) > 0 || Integer.parseInt(b90s) > 0) {
                    selection += " and ";
                }
                int r45min = Integer.parseInt(r45s) - zaz;
                if (r45min < 0) { r45min = 0; }
                int r45max = Integer.parseInt(r45s) + zaz;
                if (r45max > 255) { r45max = 255;}
                int g45min = Integer.parseInt(g45s) - zaz;
                if (g45min < 0) {g45min = 0; }
                int g45max = Integer.parseInt(g45s) + zaz;
                if (g45max > 255) { g45max = 255; }
                int b45min = Integer.parseInt(b45s) - zaz;
                if (b45min < 0) { b45min = 0; }
                int b45max = Integer.parseInt(b45s) + zaz;
                if (b45max > 255) { b45max = 255; }

                selection += COLUMN_R45 + " BETWEEN " + r45min +" and "+ r45max;
                selection += " and "+COLUMN_G45 + " BETWEEN " + g45min +" and "+ g45max;
                selection += " and "+COLUMN_B45 + " BETWEEN " + b45min +" and "+ b45max;
            }
        }

        if (is_search == false) {
            Toast.makeText(this, "Укажите параметры поиска", Toast.LENGTH_LONG).show();
        } else {
            // If every field is empty, selection stays "" and the query has no WHERE clause, so
            // all rows come back.
            Cursor cur = db.query(DATABASE_TABLE, null, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
            // ставим позицию курсора на первую строку выборки
            // если в выборке нет строк, вернется false
            if (cur != null) {
                // Обработка данных выборки
                // получим номера индексов полей в выборке
                if (cur.moveToFirst()) {
                    // One array is reused for every row. fillData reads the elements out before
                    // the next row overwrites them. Only indices 0 to 13 are filled.
                    String[] result = new String[16];
                    do {

                        int idColIndex = cur.getColumnIndex(COLUMN_ID);
                        int titleColIndex = cur.getColumnIndex(COLUMN_TITLE);
                        int manufColIndex = cur.getColumnIndex(COLUMN_MANUFACTURER);
                        int colorcodeColIndex = cur.getColumnIndex(COLUMN_COLORCODE);
                        int panelColIndex = cur.getColumnIndex(COLUMN_PANEL);
                        int variantColIndex = cur.getColumnIndex(COLUMN_VARIANT);
                        int effectColIndex = cur.getColumnIndex(COLUMN_EFFECT);
                        int grainsizeColIndex = cur.getColumnIndex(COLUMN_GRAINSIZE);
                        int r90ColIndex = cur.getColumnIndex(COLUMN_R90);
                        int g90ColIndex = cur.getColumnIndex(COLUMN_G90);
                        int b90ColIndex = cur.getColumnIndex(COLUMN_B90);
                        int r45ColIndex = cur.getColumnIndex(COLUMN_R45);
                        int g45ColIndex = cur.getColumnIndex(COLUMN_G45);
                        int b45ColIndex = cur.getColumnIndex(COLUMN_B45);

                        result[0] = cur.getString(idColIndex);
                        result[1] = cur.getString(titleColIndex);
                        result[2] = cur.getString(manufColIndex);
                        result[3] = cur.getString(colorcodeColIndex);
                        result[4] = cur.getString(panelColIndex);
                        result[5] = cur.getString(variantColIndex);
                        result[6] = cur.getString(effectColIndex);
                        result[7] = cur.getString(grainsizeColIndex);
                        result[8] = cur.getString(r90ColIndex);
                        result[9] = cur.getString(g90ColIndex);
                        result[10] = cur.getString(b90ColIndex);
                        result[11] = cur.getString(r45ColIndex);
                        result[12] = cur.getString(g45ColIndex);
                        result[13] = cur.getString(b45ColIndex);
                        fillData(result);

                    } while (cur.moveToNext());
                }
                // The count is appended under the "search results" header written before the
                // query.
                textDDD.setText(textDDD.getText() + "--- Найдено: " + cur.getCount() + " строк --- \n");

                cur.close();
            } else {
                textDDD.setText("--- Ничего не найдено --- \n");
            }

            dbHelper.close();

            // With DEFAULT_ZAZ 3, a search that never finds rows runs six times, with zaz 3, 6, 9,
            // 12, 15 and 18. The sixth run sees scancount 5, shows the total and resets both
            // counters.
            if (cur.getCount() == 0) {
                // Если не нашли, увеличить зазор и повторить поиск
                if (scancount <= 4) {
                    zaz += 3;
                    Toast.makeText(this, "Цикл поиска "+scancount, Toast.LENGTH_SHORT).show();
                    final View v2 = v;
                    // The retry is posted, not called directly, so the current call finishes
                    // before the next one starts, and 500 ms pass between rounds.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            onСlickBdBtnSearch(v2);
                        }
                    }, 500);
                    scancount++;
                } else {
                    Toast.makeText(this, "Поиск не дал результатов.\n Всего циклов "+scancount, Toast.LENGTH_SHORT).show();
                    scancount = 0;
                    zaz = DEFAULT_ZAZ;
                }
            } else {
                // Если нашли, скинуть счетчик и зазор
                scancount = 0;
                zaz = DEFAULT_ZAZ;
            }
        }
    }

    // Функция записи в базу данных
    public void onClick(View v) {

        // Убрать клавиатуру
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //------------- Очистить список и элементы управления
        products.clear();
        boxAdapter.notifyDataSetChanged();
        TableListBD.removeAllViews();
        relativeLayoutIdBD.setVisibility(View.GONE);

        ContentValues cv = new ContentValues();
        String id = etID.getText().toString();
        String title = etTitle.getText().toString();
        String manuf = atManufacturer.getText().toString();
        String colorcode = etColorcode.getText().toString();
        String panel = etPanel.getText().toString();
        // The switch state is stored as the text "1" when checked and "0" otherwise.
        String effekt = "1";
        if (!swEffectDB.isChecked()) {
            effekt = "0";
        }
        String r90s = etR90.getText().toString();
        if (r90s.length() == 0) {
            r90s = "0";
        }
        String g90s = etG90.getText().toString();
        if (g90s.length() == 0) {
            g90s = "0";
        }
        String b90s = etB90.getText().toString();
        if (b90s.length() == 0) {
            b90s = "0";
        }
        String r45s = etR45.getText().toString();
        if (r45s.length() == 0) {
            r45s = "0";
        }
        String g45s = etG45.getText().toString();
        if (g45s.length() == 0) {
            g45s = "0";
        }
        String b45s = etB45.getText().toString();
        if (b45s.length() == 0) {
            b45s = "0";
        }

        // Получаем данные из бд в виде курсора
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selection = null;
        String groupBy = null;
        String orderBy = null;
        Cursor cur = null;

        switch (v.getId()) {
            case R.id.btnSaveBD:
                // обновляем по id
                if (id.equalsIgnoreCase("")) {
                    break;
                }
                cv.put(COLUMN_TITLE, title.toUpperCase());
                cv.put(COLUMN_MANUFACTURER, manuf.toUpperCase());
                cv.put(COLUMN_COLORCODE, colorcode.toUpperCase());
                cv.put(COLUMN_PANEL, panel.toUpperCase());
                cv.put(COLUMN_EFFECT, effekt.toUpperCase());
                cv.put(COLUMN_R90, r90s);
                cv.put(COLUMN_G90, g90s);
                cv.put(COLUMN_B90, b90s);
                cv.put(COLUMN_R45, r45s);
                cv.put(COLUMN_G45, g45s);
                cv.put(COLUMN_B45, b45s);

                // Every form field is written except variant and grainsize. The row is then read
                // back so the updated values appear in the list.
                int updCount = db.update(DATABASE_TABLE, cv, COLUMN_ID + " = ?",
                        new String[]{id});

                cur = db.query(DATABASE_TABLE, null, COLUMN_ID + " = ?", new String[]{id}, null,
                        null, null);
                // Clearing the ID field ends edit mode, so the next Add is not blocked. The local
                // id still holds the value for the query above.
                etID.setText("");

                textDDD.setText(textDDD.getText() + "Обновлено строк = " + updCount + " \n");
                Toast.makeText(this, "Запись обновлена.", Toast.LENGTH_LONG).show();
                DbContanerControl.setVisibility(View.VISIBLE);
                break;
            case R.id.btnAllReadBD:
                textDDD.setText("--- Все записи: --- \n");
                etID.setText("");
                // All rows, sorted by manufacturer ascending and then by newest id first within
                // each manufacturer. A null selection means no filter.
                orderBy = COLUMN_MANUFACTURER + ", "+ COLUMN_ID +" DESC";
                cur = db.query(DATABASE_TABLE, null, selection, null, groupBy, null, orderBy);

                break;
            case R.id.btnAddBD:
                // The field is cleared before the checks, but the local id was read earlier, so a
                // loaded record still blocks the insert.
                etID.setText("");
                if (id.length() > 0) {
                    Toast.makeText(this, "Редактируется запись. Нельзя добавить.", Toast.LENGTH_LONG).show();
                    break;
                }
                // добавляем при условии что заполнены коректно данные
                if (title.equalsIgnoreCase("")) {
                    Toast.makeText(this, "Не заполнен заголовок", Toast.LENGTH_LONG).show();
                    break;
                }
                if (colorcode.equalsIgnoreCase("")) {
                    Toast.makeText(this, "Не заполнен Код Цвета", Toast.LENGTH_LONG).show();
                    break;
                }
                // Add needs a title, a colour code, and at least one 90' channel that is not "0"
                // after empty fields were defaulted.
                if ("0".equals(r90s) && "0".equals(g90s) && "0".equals(b90s)) {
                    Toast.makeText(this, "Не заполнен цвет RGB", Toast.LENGTH_LONG).show();
                    break;
                }
                textDDD.setText(textDDD.getText() + "--- Insert in mytable: --- \n");

                cv.put(COLUMN_TITLE, title.toUpperCase());
                cv.put(COLUMN_MANUFACTURER, manuf.toUpperCase());
                cv.put(COLUMN_COLORCODE, colorcode.toUpperCase());
                cv.put(COLUMN_PANEL, panel.toUpperCase());
                cv.put(COLUMN_EFFECT, effekt.toUpperCase());
                cv.put(COLUMN_R90, r90s);
                cv.put(COLUMN_G90, g90s);
                cv.put(COLUMN_B90, b90s);
                cv.put(COLUMN_R45, r45s);
                cv.put(COLUMN_G45, g45s);
                cv.put(COLUMN_B45, b45s);

                // insert returns the new row id, or -1 if it fails. The follow-up query by that id
                // then shows the new row, or no rows for -1.
                long rowID = db.insert(DATABASE_TABLE, null, cv);
                selection = COLUMN_ID + " = " + rowID;
                cur = db.query(DATABASE_TABLE, null, selection, null, groupBy, null, orderBy);
                textDDD.setText("ID вставленой строки = " + rowID + " \n");
                Toast.makeText(this, "Запись добавлена", Toast.LENGTH_LONG).show();
                break;

            // Empties the RGB fields here. ClearResultBD then empties the text fields and the
            // results. No cursor is produced.
            case R.id.btnDbClearAll:
                etR90.setText("");
                etG90.setText("");
                etB90.setText("");
                etR45.setText("");
                etG45.setText("");
                etB45.setText("");
                ClearResultBD();
                break;

        }
        if (cur != null) {
            // ставим позицию курсора на первую строку выборки
            // если в выборке нет строк, вернется false
            if (cur.moveToFirst()) {
                // Обработка данных выборки
                // получим номера индексов полей в выборке
                String[] result = new String[16];
                do {

                    int idColIndex = cur.getColumnIndex(COLUMN_ID);
                    int titleColIndex = cur.getColumnIndex(COLUMN_TITLE);
                    int manufColIndex = cur.getColumnIndex(COLUMN_MANUFACTURER);
                    int colorcodeColIndex = cur.getColumnIndex(COLUMN_COLORCODE);
                    int panelColIndex = cur.getColumnIndex(COLUMN_PANEL);
                    int variantColIndex = cur.getColumnIndex(COLUMN_VARIANT);
                    int effectColIndex = cur.getColumnIndex(COLUMN_EFFECT);
                    int grainsizeColIndex = cur.getColumnIndex(COLUMN_GRAINSIZE);
                    int r90ColIndex = cur.getColumnIndex(COLUMN_R90);
                    int g90ColIndex = cur.getColumnIndex(COLUMN_G90);
                    int b90ColIndex = cur.getColumnIndex(COLUMN_B90);
                    int r45ColIndex = cur.getColumnIndex(COLUMN_R45);
                    int g45ColIndex = cur.getColumnIndex(COLUMN_G45);
                    int b45ColIndex = cur.getColumnIndex(COLUMN_B45);

                    result[0] = cur.getString(idColIndex);
                    result[1] = cur.getString(titleColIndex);
                    result[2] = cur.getString(manufColIndex);
                    result[3] = cur.getString(colorcodeColIndex);
                    result[4] = cur.getString(panelColIndex);
                    result[5] = cur.getString(variantColIndex);
                    result[6] = cur.getString(effectColIndex);
                    result[7] = cur.getString(grainsizeColIndex);
                    result[8] = cur.getString(r90ColIndex);
                    result[9] = cur.getString(g90ColIndex);
                    result[10] = cur.getString(b90ColIndex);
                    result[11] = cur.getString(r45ColIndex);
                    result[12] = cur.getString(g45ColIndex);
                    result[13] = cur.getString(b45ColIndex);
                    fillData(result);

                } while (cur.moveToNext());
            }
            textDDD.setText(textDDD.getText() + "--- Найдено: " + cur.getCount() + " строк --- \n");

            cur.close();
        } else {
            textDDD.setText(textDDD.getText() + "--- Ожидание запроса --- \n");
        }

        // Closing the helper after each handler means the next handler reopens the database.
        dbHelper.close();


    }

    // Функция создания строки в списке результата БД
    void createItem(String[] result) {
        RelativeLayout.LayoutParams ParamRow = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        RelativeLayout relatRow = new RelativeLayout(this);
        relatRow.setLayoutParams(ParamRow);
        zebra = !zebra;
        if (zebra) {
            relatRow.setBackgroundColor(Color.rgb(250, 255, 250));
        } else {
            relatRow.setBackgroundColor(Color.rgb(235, 240, 240));
        }

        LinearLayout ChipsContaner = new LinearLayout(this);
        ChipsContaner.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams ParamChipsContaner = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ParamChipsContaner.addRule(RelativeLayout.ALIGN_LEFT);
        ParamChipsContaner.setMargins(5, 5, 5, 5);
        ChipsContaner.setLayoutParams(ParamChipsContaner);

        ImageView imgChip90 = new ImageView(this);
        RelativeLayout.LayoutParams chipImgLP = new RelativeLayout.LayoutParams(90, 90);
        chipImgLP.width = 90;
        chipImgLP.height = 90;
        chipImgLP.setMargins(20, 10, 10, 10);
        imgChip90.setLayoutParams(chipImgLP);

        final Bitmap tempBitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with the opaque 90' colour. A triplet of all zeros is then replaced
        // by the placeholder image below.
        tempBitmap.eraseColor(Color.argb(255, Integer.parseInt(result[8]), Integer.parseInt(result[9]), Integer.parseInt(result[10]))); //fill in color
        imgChip90.setImageBitmap(tempBitmap);

        if (Integer.parseInt(result[8]) == 0 && Integer.parseInt(result[9]) == 0 && Integer.parseInt(result[10]) == 0) {
            imgChip90.setImageResource(R.drawable.nochip_100x100);
        }

        ImageView imgChip45 = new ImageView(this);
        // Both chips share the same LayoutParams, so they get identical size and margins.
        imgChip45.setLayoutParams(chipImgLP);

        final Bitmap tempBitmap2 = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        tempBitmap2.eraseColor(Color.argb(255, Integer.parseInt(result[11]), Integer.parseInt(result[12]), Integer.parseInt(result[13]))); //fill in color
        imgChip45.setImageBitmap(tempBitmap2);

        if (Integer.parseInt(result[11]) == 0 && Integer.parseInt(result[12]) == 0 && Integer.parseInt(result[13]) == 0) {
            imgChip45.setImageResource(R.drawable.nochip_100x100);
        }

        LinearLayout linerTextContaner = new LinearLayout(this);
        linerTextContaner.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textContanerLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textContanerLP.addRule(RelativeLayout.ALIGN_LEFT);
        // The left margin of 120 leaves room for the chip column, so the text sits beside the
        // chips.
        textContanerLP.setMargins(120, 10, 10, 10);
        linerTextContaner.setLayoutParams(textContanerLP);

        // Заголовки ...
        TextView textTitleBD = new TextView(this);
        textTitleBD.setTypeface(null, Typeface.BOLD);
        textTitleBD.setText("ID " + result[0] + " : " + result[1]);
        TextView textManufBD = new TextView(this);
        textManufBD.setText(result[2]);
        TextView textColorcodeBD = new TextView(this);
        textColorcodeBD.setText(result[3] + " (" + result[4] + ")");
        TextView textRGB90BD = new TextView(this);
        textRGB90BD.setShadowLayer(3, 5, 5, 10);
        textRGB90BD.setText("RGB 90': (" + result[8] + ", " + result[9] + ", " + result[10] + ")");
        TextView textRGB45BD = new TextView(this);
        textRGB45BD.setText("RGB 45': (" + result[11] + ", " + result[12] + ", " + result[13] + ")");

        // Кнопка редактирования записи
        ImageButton btnEditItem = new ImageButton(this);
        RelativeLayout.LayoutParams btnEditLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnEditLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnEditItem.setLayoutParams(btnEditLP);
        // The record id becomes the button's view id, so the click listener gets it back from
        // v.getId() without any lookup.
        btnEditItem.setId(Integer.parseInt(result[0])); // Возьмем в ID параметр ID записи
        btnEditItem.setImageResource(R.drawable.btn_grey_edit_b_48x48);
        btnEditItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prepareEditItemBD(v.getId());
            }
        });

        ChipsContaner.addView(imgChip90); //здесь сразу в LinearLayout добавим Чипсы
        ChipsContaner.addView(imgChip45); //здесь сразу в LinearLayout добавим Чипсы
        relatRow.addView(ChipsContaner); // здесь добавим в родительский аранжировщик чипсы с цветом
        linerTextContaner.addView(textTitleBD); // здесь сразу в LinearLayout добавим все тексты
        linerTextContaner.addView(textManufBD);
        linerTextContaner.addView(textColorcodeBD);
        linerTextContaner.addView(textRGB90BD);
        linerTextContaner.addView(textRGB45BD);
        relatRow.addView(linerTextContaner);
        relatRow.addView(btnEditItem); //здесь сразу в родительский аранжировщик добавим единственную Кнопку-редактирования

        TableListBD.addView(relatRow); // добавляем в список на экране
    }
    // Слушатель нажатий
    public void onClickDbBtnItemEdit(View view) {
        // Expects the clicked view to carry a String tag under R.id.btnItemEdit holding a record
        // id. A tag of "0" only shows a toast. Any other id loads that record into the form and
        // empties the list.
        int id = Integer.parseInt((String) view.getTag(R.id.btnItemEdit));
        if (id == 0) {
            Toast.makeText(this, "Кнопка редактирования записи ", Toast.LENGTH_LONG).show();
        } else {
            prepareEditItemBD(id);
            products.clear();
            boxAdapter.notifyDataSetChanged();
        }

    }

    // Слушатель нажатия Удалить
    public void onClickDbBtnDelete(View v) {
        // Works only while a record is loaded. The id is kept in itemIdByDelete because the
        // confirmation dialog calls deleteItemBD later without arguments.
        String id = etID.getText().toString();
        if (!id.equalsIgnoreCase("")) {
            itemIdByDelete = Integer.parseInt(id);
            showDialog(ID_DIALOG_DELETE_ITEM_DB);
        }
    }

    // Удаление записи, вызывается из диалога
    void deleteItemBD() {
        int id = itemIdByDelete;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is an int, concatenated into the WHERE clause. delCount is 0 if that row no
        // longer exists.
        int delCount = db.delete(DATABASE_TABLE, COLUMN_ID + " = " + id, null);
        textDDD.setText(textDDD.getText() + "deleted rows count = " + delCount + " \n");
        Toast.makeText(this, "Запись удалена", Toast.LENGTH_LONG).show();
        etID.setText("");
        dbHelper.close();
        // Resets the form and the list, since the deleted record is no longer valid.
        ClearResultBD();
    }

    // Функция помещения записи в редактируемые поля
    void prepareEditItemBD(int id) {

        // Получаем данные из бд в виде курсора
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Подготовка параметров запроса ...
        String selection = COLUMN_ID + " = " + id;
        String[] selectionArgs = null;
        Cursor cur = db.query(DATABASE_TABLE, null, selection, selectionArgs, null, null, null);

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (cur != null) {
            // Обработка данных выборки
            // получим номера индексов полей в выборке
            if (cur.moveToFirst()) {
                do {

                    int idColIndex = cur.getColumnIndex(COLUMN_ID);
                    int titleColIndex = cur.getColumnIndex(COLUMN_TITLE);
                    int manufColIndex = cur.getColumnIndex(COLUMN_MANUFACTURER);
                    int colorcodeColIndex = cur.getColumnIndex(COLUMN_COLORCODE);
                    int panelColIndex = cur.getColumnIndex(COLUMN_PANEL);
                    int r90ColIndex = cur.getColumnIndex(COLUMN_R90);
                    int g90ColIndex = cur.getColumnIndex(COLUMN_G90);
                    int b90ColIndex = cur.getColumnIndex(COLUMN_B90);
                    int r45ColIndex = cur.getColumnIndex(COLUMN_R45);
                    int g45ColIndex = cur.getColumnIndex(COLUMN_G45);
                    int b45ColIndex = cur.getColumnIndex(COLUMN_B45);

                    // Because _id is the primary key, the loop runs at most once, and these view
                    // changes happen only when the row exists.
                    textDDD.setText("Радактируем запись, id:"+cur.getInt(idColIndex)+" \n");
                    relativeLayoutIdBD.setVisibility(View.VISIBLE);
                    DbContanerControl.setVisibility(View.GONE);

                    etID.setText(Integer.toString(cur.getInt(idColIndex)));
                    etTitle.setText(cur.getString(titleColIndex));
                    atManufacturer.setText(cur.getString(manufColIndex));
                    etColorcode.setText(cur.getString(colorcodeColIndex));
                    etPanel.setText(cur.getString(panelColIndex));
                    etR90.setText(cur.getString(r90ColIndex));
                    etG90.setText(cur.getString(g90ColIndex));
                    etB90.setText(cur.getString(b90ColIndex));
                    etR45.setText(cur.getString(r45ColIndex));
                    etG45.setText(cur.getString(g45ColIndex));
                    etB45.setText(cur.getString(b45ColIndex));
                    // The programmatic row list is cleared once a record is loaded for editing.
                    TableListBD.removeAllViews();
                } while (cur.moveToNext());
            }
            cur.close();
        } else {
            textDDD.setText("--- Ничего не найдено --- \n");
        }

        dbHelper.close();

    }

    // Функция отмены редактирования записи
    public void onClickDbBtnCancelEdit(View v) {
        ClearResultBD();
    }

    // Клик кнопки "Скрыть результаты"
    public void onClickBdBtnResultClear(View v) {
        ClearResultBD();
    }

    // Функция очистки результатов и полей
    void ClearResultBD() {

        textDDD.setText("Список очищен \n");
        etID.setText("");
        etTitle.setText("");
        atManufacturer.setText("");
        etColorcode.setText("");
        etPanel.setText("");
        relativeLayoutIdBD.setVisibility(View.GONE);
        DbContanerControl.setVisibility(View.VISIBLE);

        TableListBD.removeAllViews();
        products.clear();
        // Setting the same adapter again makes the ListView rebuild from the now-empty products
        // list.
        lvData.setAdapter(boxAdapter);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * An inner class, so its onCreate can write to the activity's textDDD log.
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // конструктор суперкласса
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, during the first
            // getReadableDatabase or getWritableDatabase call.
            textDDD.setText(textDDD.getText() + "--- onCreate database --- \n");
            // создаем таблицу с полями
            db.execSQL("create table " + DATABASE_TABLE + " (" +
                    "" + COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_TITLE + " text," +
                    COLUMN_SYSTEM + " text," +
                    COLUMN_MANUFACTURER + " text," +
                    COLUMN_COLORCODE + " text," +
                    COLUMN_PANEL + " text," +
                    COLUMN_VARIANT + " text," +
                    COLUMN_EFFECT + " text," +
                    COLUMN_GRAINSIZE + " integer," +
                    COLUMN_R90 + " integer," +
                    COLUMN_G90 + " integer," +
                    COLUMN_B90 + " integer," +
                    COLUMN_R45 + " integer," +
                    COLUMN_G45 + " integer," +
                    COLUMN_B45 + " integer," +
                    COLUMN_HEX90 + " text," +
                    COLUMN_HEX45 + " text" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
