/*
 * Shows a list of reference RAL colours next to the RGB values measured for each, plus four Lab
 * correction settings. loadSettings reads saved readings from the shared preferences file and
 * averages per-colour Lab ratios between reference and measured values into three compensators. It
 * also fills the list and writes a status summary. An item's edit button sets the scan target and
 * opens the camera screen; on return the list is cleared and rebuilt from preferences. onPause
 * writes the scan target and the edited correction fields back to the same preferences.
 */
package ru.dravara.mixcolorimeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Calibration extends AppCompatActivity {

    public static final String PREFERENCES_FILENAME = "mixsettings";
    /**
     * Corrections are stored under these keys as strings and the scan target as an int; per-colour
     * readings use keys built as "RAL_" + code + a channel suffix such as "_R90".
     */
    public static final String PREFERENCES_LAB_CORRECT_WL = "LAB_CORRECT_WL",
            PREFERENCES_LAB_CORRECT_BL = "LAB_CORRECT_BL", PREFERENCES_LAB_CORRECT_A = "LAB_CORRECT_A",
            PREFERENCES_LAB_CORRECT_B = "LAB_CORRECT_B", PREFERENCES_SCAN_TARGET = "SCAN_TARGET";

    TextView calibrTexInfo, editLabCorrectWhiteL, editLabCorrectL, editLabCorrectA;
    TextView editLabCorrectB;
    ListView RalData;
    RalAdapter ralAdapter;
    ArrayList<Ral> rals = new ArrayList<Ral>();

    /**
     * Static, so the loaded corrections and averages stay readable through the class after this
     * screen is gone.
     */
    static int labCorrectWhiteL, labCorrectL;
    static double labCorrectA, labCorrectB;
    static double compensatorL, compensatorA, compensatorB;

    private SharedPreferences mixSettings;
    final int REQUEST_CODE_CAMERA = 1;
    int scan_target = 0;

    Handler handler = new Handler();

    /**
     * RAL codes are used directly as array indexes: only codes from RAL_START up to RAL_COUNT - 1
     * are scanned, and the arrays are sized RAL_COUNT so any code below it fits.
     */
    final int RAL_START = 1000, RAL_COUNT = 9030;

    /**
     * Measured channels per RAL code; zero in all three means not measured. loadSettings only
     * writes non-zero readings here, so a reading removed from preferences stays unless reset
     * explicitly, as the clear handler does.
     */
    int[] ral_R90 = new int[RAL_COUNT];
    int[] ral_G90 = new int[RAL_COUNT];
    int[] ral_B90 = new int[RAL_COUNT];

    int[] ral_R45 = new int[RAL_COUNT];
    int[] ral_G45 = new int[RAL_COUNT];
    int[] ral_B45 = new int[RAL_COUNT];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter shows the rals field, which loadSettings fills; the header is added before
        // setAdapter.
        ralAdapter = new RalAdapter(this, rals);
        RalData = (ListView) findViewById(R.id.RalData);
        View v = getLayoutInflater().inflate(R.layout.calibration_header, null);
        RalData.addHeaderView(v);
        RalData.setAdapter(ralAdapter);
        calibrTexInfo = (TextView) findViewById(R.id.calibrTexInfo);

        editLabCorrectWhiteL = (TextView) findViewById(R.id.editLabCorrectWhiteL);
        editLabCorrectL = (TextView) findViewById(R.id.editLabCorrectL);
        editLabCorrectA = (TextView) findViewById(R.id.editLabCorrectA);
        editLabCorrectB = (TextView) findViewById(R.id.editLabCorrectB);

        // Preferences must be opened, and the text views found, before loadSettings reads from and
        // writes to them.
        mixSettings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        loadSettings();
    }


    /**
     * Must run with rals empty: it appends one Ral per reference colour, so callers clear the list
     * first or entries repeat.
     */
    void loadSettings(){
        boolean is_calibr90 = true;

        int list_fill90 = 0 , list_count = 0;
        // Reset so repeated calls don't add onto the previous totals.
        compensatorL = 0; compensatorA = 0; compensatorB = 0;
        // Stored values are strings; a stored L value that isn't an integer makes parseInt throw
        // here.
        labCorrectWhiteL = Integer.parseInt(mixSettings.getString(PREFERENCES_LAB_CORRECT_WL, "0"));
        editLabCorrectWhiteL.setText("" + labCorrectWhiteL);

        labCorrectL = Integer.parseInt(mixSettings.getString(PREFERENCES_LAB_CORRECT_BL, "0"));
        editLabCorrectL.setText("" + labCorrectL);

        labCorrectA = Double.parseDouble(mixSettings.getString(PREFERENCES_LAB_CORRECT_A, "1"));
        // Math.ceil on the value times 1000 rounds up to three decimals, e.g. 1.23412 shows as
        // 1.235.
        editLabCorrectA.setText("" + Math.ceil(labCorrectA * 1000) / 1000);

        labCorrectB = Double.parseDouble(mixSettings.getString(PREFERENCES_LAB_CORRECT_B, "1"));
        editLabCorrectB.setText("" + Math.ceil(labCorrectB * 1000) / 1000);

        int tR,tG,tB, tR45,tG45,tB45;
        double[] tLab90, tLabET;
        // Загрузка для расчёта общего усредняющего компенсатора
        for(int i = RAL_START; i < RAL_COUNT; i++){
            // A colour takes part only if its reference RGB is not all zero; the reference arrays
            // must hold at least RAL_COUNT entries.
            if(MainActivity.ETALON_RAL_R[i] > 0 || MainActivity.ETALON_RAL_G[i] > 0 || MainActivity.ETALON_RAL_B[i] > 0) {
                tR = mixSettings.getInt("RAL_" + Integer.toString(i) + "_R90", 0);
                tG = mixSettings.getInt("RAL_" + Integer.toString(i) + "_G90", 0);
                tB = mixSettings.getInt("RAL_" + Integer.toString(i) + "_B90", 0);
                if(tR > 0  || tG > 0 || tB > 0) {
                    list_fill90++;
                    ral_R90[i] = tR;
                    ral_G90[i] = tG;
                    ral_B90[i] = tB;
                    tLab90 = calibrationRGBtoLAB(tR, tG, tB);
                    tLabET = calibrationRGBtoLAB(MainActivity.ETALON_RAL_R[i], MainActivity.ETALON_RAL_G[i], MainActivity.ETALON_RAL_B[i]);
                    double HALF_SCALE = 128;
                    // The L ratio is skipped when either L is zero, which avoids dividing by zero,
                    // but the divisor below still counts that colour.
                    if(tLabET[1] != 0 && tLab90[1] != 0)
                        compensatorL += tLabET[1] / tLab90[1];
                    // a and b can be negative, so 128 is added to both sides before dividing.
                    // Example: reference a = 10 and measured a = -2 give 138 / 126 ≈ 1.095.
                    compensatorA += (tLabET[2] + HALF_SCALE) / (tLab90[2] + HALF_SCALE);
                    compensatorB += (tLabET[3] + HALF_SCALE) / (tLab90[3] + HALF_SCALE);
                }
            }
        }
        // Each sum becomes a mean over the colours that had a 90 reading; with none, all three
        // stay zero.
        if (list_fill90 > 0) { compensatorL /= list_fill90; compensatorA /= list_fill90; compensatorB /= list_fill90; }

        // Second pass builds the list: it reads the 90 values again and also the 45 values; a
        // colour with no 45 reading keeps whatever the array already held.
        for(int i = RAL_START; i < RAL_COUNT; i++){
            if(MainActivity.ETALON_RAL_R[i] > 0 || MainActivity.ETALON_RAL_G[i] > 0 || MainActivity.ETALON_RAL_B[i] > 0) {
                tR = mixSettings.getInt("RAL_" + Integer.toString(i) + "_R90", 0);
                tG = mixSettings.getInt("RAL_" + Integer.toString(i) + "_G90", 0);
                tB = mixSettings.getInt("RAL_" + Integer.toString(i) + "_B90", 0);
                if(tR > 0  || tG > 0 || tB > 0) {
                    ral_R90[i] = tR;
                    ral_G90[i] = tG;
                    ral_B90[i] = tB;
                }
                tR45 = mixSettings.getInt("RAL_" + Integer.toString(i) + "_R45", 0);
                tG45 = mixSettings.getInt("RAL_" + Integer.toString(i) + "_G45", 0);
                tB45 = mixSettings.getInt("RAL_" + Integer.toString(i) + "_B45", 0);
                if(tR45 > 0 || tG45 > 0 || tB45 > 0) {
                    ral_R45[i] = tR45;
                    ral_G45[i] = tG45;
                    ral_B45[i] = tB45;
                }

                // This repeats the outer test, so every reference colour is listed, measured or
                // not.
                if(MainActivity.ETALON_RAL_R[i] > 0 || MainActivity.ETALON_RAL_G[i] > 0 || MainActivity.ETALON_RAL_B[i] > 0) {
                    list_count++;
                    // The last three arguments are the reference RGB, passed to the constructor's
                    // etalon parameters.
                    rals.add(new Ral(i,
                            "RAL: " + i,
                            MainActivity.NAME_RAL[i],
                            Integer.toString(ral_R90[i]), Integer.toString(ral_G90[i]), Integer.toString(ral_B90[i]),
                            Integer.toString(ral_R45[i]), Integer.toString(ral_G45[i]), Integer.toString(ral_B45[i])
                            ,Integer.toString(MainActivity.ETALON_RAL_R[i])
                            ,Integer.toString(MainActivity.ETALON_RAL_G[i])
                            ,Integer.toString(MainActivity.ETALON_RAL_B[i])
                    ));
                    // A single listed colour without a 90 reading marks the calibration
                    // incomplete.
                    if(ral_R90[i] == 0 && ral_G90[i] == 0 && ral_B90[i] == 0) is_calibr90 = false;
                }
            }
        }

        ralAdapter.notifyDataSetChanged();
        // Вывести информацию о калибровке
        if(!is_calibr90) {
            calibrTexInfo.setText("Неполная калибровка");
            calibrTexInfo.setTextColor(Color.RED);
        }
        else {
            calibrTexInfo.setText("Калибровка пройдена");
            calibrTexInfo.setTextColor(Color.CYAN);
        }
        // Example: 5 of 40 colours measured appends ", 5 из 40" to the status, then the three
        // means rounded up to three decimals.
        calibrTexInfo.setText(calibrTexInfo.getText() + ", " + list_fill90 + " из " + list_count +
                "\nСредний Коэф. Lab: " + Math.ceil(compensatorL * 1000) / 1000 +
        ", " + Math.ceil(compensatorA * 1000) / 1000
        + ", " + Math.ceil(compensatorB * 1000) / 1000);
    }

    /**
     * Also runs as the camera screen opens, so the scan_target set by the edit button is saved at
     * that point.
     */
    protected void onPause(){
        super.onPause();
        SharedPreferences.Editor editor = mixSettings.edit();

        editor.putInt(PREFERENCES_SCAN_TARGET, scan_target);

        // A field that is empty or not a number (the L fields must hold integers) keeps the value
        // loaded for it.
        try { labCorrectWhiteL = Integer.parseInt(editLabCorrectWhiteL.getText().toString()); } catch (NumberFormatException e) { }
        try { labCorrectL = Integer.parseInt(editLabCorrectL.getText().toString()); } catch (NumberFormatException e) { }
        try { labCorrectA = Double.parseDouble(editLabCorrectA.getText().toString()); } catch (NumberFormatException e) { }
        try { labCorrectB = Double.parseDouble(editLabCorrectB.getText().toString()); } catch (NumberFormatException e) { }

        // All four values are saved as strings, matching how loadSettings parses them.
        editor.putString(PREFERENCES_LAB_CORRECT_WL, labCorrectWhiteL + "");
        editor.putString(PREFERENCES_LAB_CORRECT_BL, labCorrectL + "");
        editor.putString(PREFERENCES_LAB_CORRECT_A, labCorrectA + "");
        editor.putString(PREFERENCES_LAB_CORRECT_B, labCorrectB + "");

        editor.apply();
    }

    /**
     * Converts 0..255 sRGB to CIE Lab via linear RGB and XYZ. Index 0 of the result is always 255;
     * L, a and b are at 1, 2 and 3. Example: white (255, 255, 255) gives L = 100 with a and b near
     * zero.
     */
    public static double[] calibrationRGBtoLAB(double vR, double vG, double vB){

        vR = (vR / 255);//R 0..255
        vG = (vG / 255);//G 0..255
        vB = (vB / 255);//B 0..255

        // Undoes the sRGB gamma: values above 0.04045 use the power curve, smaller ones the linear
        // segment.
        if (vR > 0.04045) vR = Math.pow(((vR + 0.055) / 1.055), 2.4);
        else vR = vR / 12.92;

        if (vG > 0.04045) vG = Math.pow(((vG + 0.055) / 1.055), 2.4);
        else vG = vG / 12.92;

        if (vB > 0.04045) vB = Math.pow(((vB + 0.055) / 1.055), 2.4);
        else vB = vB / 12.92;

        // Scaled to 0..100 so that Y for white matches the reference white's Y of 100 below.
        vR = vR * 100;
        vG = vG * 100;
        vB = vB * 100;

        //Observer. = 2°, Illuminant = D65
        double X = vR * 0.4124 + vG * 0.3576 + vB * 0.1805;
        double Y = vR * 0.2126 + vG * 0.7152 + vB * 0.0722;
        double Z = vR * 0.0193 + vG * 0.1192 + vB * 0.9505;

        double ref_X =  95.047;
        double ref_Y = 100.000;
        double ref_Z = 108.883;

        // Normalised by the D65 reference white; each ratio then goes through the Lab cube-root
        // function, with a linear part at or below 0.008856.
        double var_X = X / ref_X;
        double var_Y = Y / ref_Y;
        double var_Z = Z / ref_Z;

        double epsilon_etalon = 0.008856;
        double var_1_3 =  1.0 / 3.0;
        double f_16_116 = 16.0 / 116;

        if (var_X > epsilon_etalon) var_X =  Math.pow(var_X , var_1_3 );
        else var_X = (7.787 * var_X ) + f_16_116;

        if (var_Y > epsilon_etalon) var_Y = Math.pow(var_Y , var_1_3 );
        else var_Y = (7.787 * var_Y ) + f_16_116;

        if (var_Z > epsilon_etalon) var_Z =  Math.pow(var_Z , var_1_3 );
        else var_Z = (7.787 * var_Z) + f_16_116;

        double CIE_L = (116 * var_Y ) - 16;
        double CIE_a = 500 * (var_X - var_Y );
        double CIE_b = 200 * (var_Y - var_Z );

        double[] tLAB = new double[4];
        tLAB[0] = 255;
        tLAB[1] = CIE_L;
        tLAB[2] = CIE_a;
        tLAB[3] = CIE_b;
        return tLAB;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                // The list is rebuilt whatever the result code, so new measurements saved by the
                // camera screen appear.
                case REQUEST_CODE_CAMERA:
                    Toast.makeText(this, "Камера закрыта ", Toast.LENGTH_SHORT).show();
                    rals.clear();
                    loadSettings();
                    break;
            }
    }

    public void onClickCalibrBtnItemRalEdit90(View view) {
        // The tag must be a String holding an integer code; anything else throws.
        int ral_code = Integer.parseInt((String) view.getTag(R.id.btnRalItemEdit90));

        if (ral_code == 0) {
            Toast.makeText(this, "Кнопка редактирования RAL ", Toast.LENGTH_LONG).show();
        } else {
            // The code is offset by 10000 before it is saved as the scan target; any positive code
            // passes the check below, and zero was handled above.
            scan_target = ral_code + 10000;

            if (scan_target > 10000) {
                Intent intent = new Intent(this, mCamera.class);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        }
    }

    public void onClickCalibrClearResults90(View view) {
        // The code must be below RAL_COUNT because it indexes the arrays directly.
        int ral_code = Integer.parseInt((String) view.getTag(R.id.BtnCalibrClearRal90));
        Toast.makeText(this, "Калибровка фронта RAL " + ral_code + " успешно очищена", Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = mixSettings.edit();

        // Writing zeros makes loadSettings treat the colour as not measured.
        editor.putInt("RAL_" + Integer.toString(ral_code) + "_R90", 0);
        editor.putInt("RAL_" + Integer.toString(ral_code) + "_G90", 0);
        editor.putInt("RAL_" + Integer.toString(ral_code) + "_B90", 0);
        editor.apply();

        // The arrays must be zeroed too, because loadSettings never overwrites a stored reading
        // with zeros.
        ral_R90[ral_code] = 0;
        ral_G90[ral_code] = 0;
        ral_B90[ral_code] = 0;

        // Cleared before reloading, because loadSettings appends.
        rals.clear();
        loadSettings();
    }


}
