/*
 * Runs the main screen of a colour-matching tool. It shows two stored scan colours, the front (the
 * 90 readings) and the flop (the 45 readings), and starts a camera screen to capture them. On a
 * search, each colour is matched to the nearest reference code this device has measured. The gap
 * between that code's reading and its reference colour is then carried onto the scan in Lab space.
 * The result becomes a range query for the Browser screen. Reference tables, correction factors
 * and readings are shared through static arrays, instance fields and the preferences file.
 */
package ru.dravara.mixcolorimeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Every colour array returned here keeps a fixed 255 in slot 0 and the three channels in slots 1
 * to 3. This holds for RGB results and for Lab values, so callers index channels from 1.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code sent with the camera screen. onActivityResult reloads settings only when a
     * result comes back with this code.
     */
    final int REQUEST_CODE_CAMERA = 1;
    /**
     * Offset added to Lab a and b before they are scaled, so the ratio is not taken around zero.
     * An a of -20 becomes 108 before scaling.
     */
    final double HALF_SCALE=128;
    final String TAG="myLogs";
    /**
     * The reference and reading arrays are indexed directly by the four-digit code, so a length of
     * 9030 covers codes up to 9029. The loops run from 1000 to 9029, and slots below 1000 are
     * never visited by them.
     */
    public static final int RAL_START=1000;
    public static final int RAL_COUNT=9030;

    /**
     * These arrays are static, so names and reference colours survive across instances of this
     * screen and can be read through the class. A code with no entry holds null or 0,0,0.
     */
    public static String[] NAME_RAL = new String[RAL_COUNT];
    public static int[] ETALON_RAL_R =new int[RAL_COUNT];
    public static int[] ETALON_RAL_G =new int[RAL_COUNT];
    public static int[] ETALON_RAL_B =new int[RAL_COUNT];

    /**
     * Stored front and flop colours, read from preferences in loadSettings. All three channels at
     * 0 means no chip is stored.
     */
    int pR901, pG901, pB901, pR451, pG451, pB451;
    /**
     * This device's measured reading of each reference code, filled from keys such as
     * RAL_1000_R90. A reading of 0,0,0 means the code was not measured, and getRalByCalibration
     * skips such codes.
     */
    int[] ral_R90 = new int[RAL_COUNT];
    int[] ral_G90 = new int[RAL_COUNT];
    int[] ral_B90 = new int[RAL_COUNT];
    /**
     * Filled by getRalByCalibration with the winning code's reading (calibr) and its reference
     * colour (etalon). calibration, calibrationByRGB and mainCorrectionRAL read these fields.
     * is_result_calibr holds the winning code, or 0 when nothing matched.
     */
    int calibrR, calibrG, calibrB, etalonR, etalonG, etalonB;
    int is_result_calibr=0;
    /**
     * Per-chip copies of is_result_calibr, taken right after each match. buildURL checks memRAL90
     * to decide whether the front was calibrated.
     */
    int memRAL45, memRAL90;
    /**
     * Lab correction settings parsed from strings in loadSettings. The defaults are 0 for the two
     * L values, which leaves L unchanged, and 1 for the a and b factors, which leaves a and b
     * unscaled.
     */
    static double labCorrectA, labCorrectB;
    static int labCorrectWhiteL, labCorrectBlackL;
    /**
     * Chip the next camera scan targets: 1 for front, 2 for flop. It is set by the scan buttons
     * and written in onPause.
     */
    int scan_target;
    /**
     * Selects the reference table that loadSettings writes. A value of 1 or less picks the full
     * table, 2 the short one and 3 the six-entry one; any larger value writes none.
     */
    public static int ETALON_PROFILE_NUM=1;

    /**
     * Preference keys for the stored chips and correction settings. The chip keys hold ints, while
     * the LAB_CORRECT keys hold strings that are parsed into numbers.
     */
    public static final String PREFERENCES_B901="B901";
    public static final String PREFERENCES_G901="G901";
    public static final String PREFERENCES_R901="R901";
    public static final String PREFERENCES_B451="B451";
    public static final String PREFERENCES_G451="G451";
    public static final String PREFERENCES_R451="R451";
    public static final String PREFERENCES_SCAN_TARGET="SCAN_TARGET";
    public static final String PREFERENCES_LAB_CORRECT_WL="LAB_CORRECT_WL";
    public static final String PREFERENCES_LAB_CORRECT_BL="LAB_CORRECT_BL";
    public static final String PREFERENCES_LAB_CORRECT_A="LAB_CORRECT_A";
    public static final String PREFERENCES_LAB_CORRECT_B="LAB_CORRECT_B";

    /**
     * Opened in onCreate before loadSettings, which depends on it, and used by every handler that
     * reads or writes settings.
     */
    private SharedPreferences mixSettings;
    public static final String PREFERENCES_FILENAME="mixsettings";

    ImageView imgMainChip901;
    ImageView imgMainChip451;
    TextView textRGB_901, textLab_901, textRGB_451, textLab_451, mainTextInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // The views must be looked up before loadSettings runs, because it writes chip images and
        // text into them.
        textRGB_901 = (TextView) findViewById(R.id.textRGB_901);
        textLab_901 = (TextView) findViewById(R.id.textLab_901);
        textRGB_451 = (TextView) findViewById(R.id.textRGB_451);
        textLab_451 = (TextView) findViewById(R.id.textLab_451);
        imgMainChip901=(ImageView) findViewById(R.id.imgMainChip901);
        imgMainChip451 = (ImageView) findViewById(R.id.imgMainChip451);
        mainTextInfo = (TextView) findViewById(R.id.mainTextInfo);

        RALfillName();
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        mixSettings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        loadSettings();
    }

    /**
     * Rebuilds state from the selected reference profile and the preferences file. It runs on
     * create and again when the camera screen returns, so readings or chips written to the file in
     * the meantime are picked up.
     */
    void loadSettings(){
        // Three separate ifs rather than else-if; the values are distinct, so at most one runs. A
        // profile writes only its own codes. Because the arrays are static, codes a profile leaves
        // out keep whatever an earlier profile put there.
        if (ETALON_PROFILE_NUM<=1) setEtalonProfileRAL_Default();
        if (ETALON_PROFILE_NUM==2) setEtalonProfileRAL_Short();
        if (ETALON_PROFILE_NUM==3) setEtalonProfileRAL_Lenovo_S960();

        // The values are stored as strings and parsed here. Text that is not a number makes
        // parseInt or parseDouble throw NumberFormatException, and a decimal such as 2.5 also
        // fails for the two L values.
        labCorrectWhiteL = Integer.parseInt(mixSettings.getString(PREFERENCES_LAB_CORRECT_WL, "0"));
        labCorrectBlackL = Integer.parseInt(mixSettings.getString(PREFERENCES_LAB_CORRECT_BL, "0"));
        labCorrectA = Double.parseDouble(mixSettings.getString(PREFERENCES_LAB_CORRECT_A, "1"));
        labCorrectB = Double.parseDouble(mixSettings.getString(PREFERENCES_LAB_CORRECT_B, "1"));


        // Only non-zero readings are copied. A code stored as 0,0,0, or never stored, keeps its
        // current array value, which is 0 on a new instance.
        for (int i=RAL_START; i<RAL_COUNT; i++){
            // For code 1000 the keys are RAL_1000_R90, RAL_1000_G90 and RAL_1000_B90.
            int tR = mixSettings.getInt("RAL_"+Integer.toString(i)+"_R90", 0);
            int tG = mixSettings.getInt("RAL_"+Integer.toString(i)+"_G90", 0);
            int tB = mixSettings.getInt("RAL_"+Integer.toString(i)+"_B90", 0);
            if (tR>0 || tG>0|| tB>0) {
                ral_R90[i] = tR;
                ral_G90[i] = tG;
                ral_B90[i] = tB;
            }
        }

        pR901=mixSettings.getInt(PREFERENCES_R901, 0);
        pG901=mixSettings.getInt(PREFERENCES_G901, 0);
        pB901=mixSettings.getInt(PREFERENCES_B901, 0);

        // A chip is drawn only when some channel is non-zero. When all three are zero, the views
        // keep whatever they last showed.
        if (pR901>0 || pG901>0|| pB901>0){
            // A 50 by 50 bitmap filled with the opaque colour serves as the swatch.
            Bitmap bitmapChips901=Bitmap.createBitmap(50,50, Bitmap.Config.ARGB_8888);
            bitmapChips901.eraseColor(Color.argb(255,pR901,pG901,pB901));
            imgMainChip901.setImageBitmap(bitmapChips901);
            textRGB_901.setText("RGB: "+pR901+", "+pG901+", "+pB901);

            double [] tLab = mainRGBtoLAB(pR901,pG901,pB901);
            // Math.ceil(x*1000)/1000 rounds up to three decimals: 53.2351 gives 53.236. Since ceil
            // moves toward positive infinity, -12.3456 gives -12.345.
            textLab_901.setText("Lab: "+ Math.ceil(tLab[1]*1000)/1000 +", "+ Math.ceil(tLab[2]*1000)/1000 +", "+Math.ceil(tLab[3]*1000)/1000);
        }

        pR451=mixSettings.getInt(PREFERENCES_R451, 0);
        pG451=mixSettings.getInt(PREFERENCES_G451, 0);
        pB451=mixSettings.getInt(PREFERENCES_B451, 0);

        // Same display steps for the flop chip as for the front.
        if (pR451>0 || pG451>0|| pB451>0){
            Bitmap bitmapChips451=Bitmap.createBitmap(50,50, Bitmap.Config.ARGB_8888);
            bitmapChips451.eraseColor(Color.argb(255,pR451,pG451,pB451));
            imgMainChip451.setImageBitmap(bitmapChips451);
            textRGB_451.setText("RGB: "+pR451+", "+pG451+", "+pB451);

            double [] tLab45 = mainRGBtoLAB(pR451,pG451,pB451);
            textLab_451.setText("Lab: "+ Math.ceil(tLab45[1]*1000)/1000 +", "+ Math.ceil(tLab45[2]*1000)/1000 +", "+Math.ceil(tLab45[3]*1000)/1000);
        }
    }
    /**
     * Writes the chip choice made by the last scan button. onPause runs as the camera screen
     * covers this one, and apply() updates the in-memory preferences at once while writing to disk
     * in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor mixSettingsEditor=mixSettings.edit();
        mixSettingsEditor.putInt(PREFERENCES_SCAN_TARGET, scan_target);
        mixSettingsEditor.apply();
    }

    /**
     * Reloads on any result carrying the camera code, whatever resultCode is, so a cancelled scan
     * also refreshes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            Toast.makeText(this, "Камера закрыта ", Toast.LENGTH_SHORT).show();
            loadSettings();
            }
    }
    /**
     * Front scan: marks target 1 before starting the camera screen, so onPause stores that choice.
     */
    public void onClickMainScanGo901 (View view){
        scan_target=1;
        Intent intent = new Intent(this, mCamera.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    /**
     * Flop scan: marks target 2 and is otherwise identical to the front button.
     */
    public void onClickMainScanGo451 (View view){
        scan_target=2;
        Intent intent = new Intent(this, mCamera.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * Clears the front chip on screen and stores 0,0,0, which every reader in this class treats as
     * no chip.
     */
    public void onClickMainDeleteChip901 (View view) {
        Toast.makeText(MainActivity.this, "Фронт очищен", Toast.LENGTH_LONG).show();
        imgMainChip901.setImageResource(R.drawable.nochip_100x100);
        textRGB_901.setText("RGB: ");
        pR901=0;
        pG901=0;
        pB901=0;
        SharedPreferences.Editor mixSettingsEditor=mixSettings.edit();
        mixSettingsEditor.putInt(PREFERENCES_R901, pR901);
        mixSettingsEditor.putInt(PREFERENCES_G901, pG901);
        mixSettingsEditor.putInt(PREFERENCES_B901, pB901);
        mixSettingsEditor.apply();
    }

    /**
     * Clears the flop chip the same way, storing 0,0,0 under the 451 keys.
     */
    public void onClickMainDeleteChip451 (View view) {
        Toast.makeText(MainActivity.this, "Флоп очищен", Toast.LENGTH_LONG).show();
        imgMainChip451.setImageResource(R.drawable.nochip_100x100);
        textRGB_451.setText("RGB: ");
        pR451=0;
        pG451=0;
        pB451=0;
        SharedPreferences.Editor mixSettingsEditor=mixSettings.edit();
        mixSettingsEditor.putInt(PREFERENCES_R451, pR451);
        mixSettingsEditor.putInt(PREFERENCES_G451, pG451);
        mixSettingsEditor.putInt(PREFERENCES_B451, pB451);
        mixSettingsEditor.apply();
    }

    /**
     * Order matters in both branches. getRalByCalibration sets calibrR..B, etalonR..B and
     * is_result_calibr, and mainCorrectionRAL and calibration read those fields. memRAL90 and
     * memRAL45 must also be copied before the next getRalByCalibration call overwrites
     * is_result_calibr. buildURL then reads memRAL90.
     */
    public void onClicMain (View v){
        switch(v.getId()){
            case R.id.btnMainOpenBrowser:
                // Empties the info text so the match, correction and calibration messages from
                // this run are appended to a blank view.
                mainTextInfo.setText("");
                getRalByCalibration(pR901,pG901,pB901);
                // Only the front chip goes through mainCorrectionRAL, and its corrected output is
                // what gets calibrated, not the raw stored colour.
                int[] correct901 = mainCorrectionRAL(pR901,pG901,pB901);
                int[] calibr901 = calibration(correct901[1],correct901[2],correct901[3]);
                memRAL90=is_result_calibr;

                getRalByCalibration(pR451,pG451,pB451);
                // The flop chip is calibrated directly from its stored values, against the code
                // matched for the flop by the call just above.
                int[] calibr451 = calibration(pR451,pG451,pB451);
                memRAL45=is_result_calibr;

                String adresClick = buildURL(calibr901[1],calibr901[2],calibr901[3],calibr451[1],calibr451[2],calibr451[3]);
                // buildURL returns an empty string when it refuses a search, after showing a
                // toast, so nothing is opened in that case.
                if (!adresClick.equalsIgnoreCase("")){
                    // The query reaches the Browser screen as the intent's data URI.
                    startActivity(new Intent(this, Browser.class).setData(Uri.parse(adresClick)));
                }

                break;

            case R.id.btnMainOpenBD:
                // Opens the database screen, the same target as onClicBtnMainGoBD.
                Intent intentDB = new Intent(this, Database.class);
                startActivity(intentDB);
                break;

            default:
                break;
        }
    }
    /**
     * Adds the per-channel offset (reference minus measured) to the scan. Reference 200, measured
     * 180 and scan 100 give 120. The result is clamped to 0..255, but the printed offsets are not.
     */
    int[] calibrationByRGB(int tR, int tG, int tB){

        // These offsets come from fields set by the last getRalByCalibration call.
        int razR = etalonR - calibrR;
        int razG = etalonG - calibrG;
        int razB = etalonB - calibrB;

        int resultR=tR+razR;
        int resultG=tG+razG;
        int resultB=tB+razB;

        int[] tRGB = new int[4];
        tRGB[0]=255;
        tRGB[1]=resultR;
        tRGB[2]=resultG;
        tRGB[3]=resultB;
        // Clamping happens after the offset is added: 250 plus an offset of 20 gives 270, which is
        // stored as 255.
        if (tRGB[1]<0) tRGB[1]=0; if (tRGB[1]>255) tRGB[1]=255;
        if (tRGB[2]<0) tRGB[2]=0; if (tRGB[2]>255) tRGB[2]=255;
        if (tRGB[3]<0) tRGB[3]=0; if (tRGB[3]>255) tRGB[3]=255;
        mainTextInfo.setText(mainTextInfo.getText()+"\n RGB: "+tRGB[1]+", "+tRGB[2]+", "+tRGB[3]+"\n Разн.: "+razR+", "+razG+", "+razB+"\n");
        return tRGB;
    }

    /**
     * Carries the Lab ratio between the matched reference colour and this device's reading of it
     * onto the scan, converts back to RGB, clamps, and grades how close the result is to the
     * reference. L is scaled by etL/caL, and a and b by (128+et)/(128+ca). getRalByCalibration
     * must run first. For example, reference L 60 and reading L 50 give cofL 1.2, so a scan L of
     * 40 becomes 48.
     */
    int[] calibration(int tR, int tG, int tB){
        double [] etLab = mainRGBtoLAB(etalonR, etalonG, etalonB);
        double [] caLab = mainRGBtoLAB(calibrR, calibrG, calibrB);
        double [] scLab = mainRGBtoLAB(tR, tG, tB);
        double cofL = etLab[1]/caLab[1];
        // Example: reference a 20 and reading a 10 give 148/138 ≈ 1.072. A scan a of 12 then
        // becomes 140 × 1.072 ≈ 150.1, or 22.1 once the shift is removed.
        double cofA = (HALF_SCALE+etLab[2])/(HALF_SCALE+caLab[2]);
        double cofB = (HALF_SCALE+etLab[3])/(HALF_SCALE+caLab[3]);

        double tLab_L= scLab[1] * cofL;
        double tLab_a= (HALF_SCALE+scLab[2]) * cofA;
        double tLab_b= (HALF_SCALE+scLab[3]) * cofB;
        // Removing the shift returns a and b to their signed range before conversion.
        tLab_a= tLab_a-HALF_SCALE;
        tLab_b= tLab_b-HALF_SCALE;

        double [] tARGB = convertLABtoRGB(tLab_L,tLab_a,tLab_b);
        int[] tRGB = new int[4];
        tRGB[0]=255;
        // The cast truncates toward zero, so 127.9 becomes 127 and -0.4 becomes 0 before clamping.
        tRGB[1]=(int) tARGB[1];
        tRGB[2]=(int) tARGB[2];
        tRGB[3]=(int) tARGB[3];
        if (tRGB[1]<0) tRGB[1]=0; if (tRGB[1]>255) tRGB[1]=255;
        if (tRGB[2]<0) tRGB[2]=0; if (tRGB[2]>255) tRGB[2]=255;
        if (tRGB[3]<0) tRGB[3]=0; if (tRGB[3]>255) tRGB[3]=255;

        // Euclidean RGB distance between the calibrated result and the matched reference colour.
        // All terms are ints, so the squares are exact before the square root.
        double DistanceEtalonResult = Math.sqrt((etalonR-tRGB[1])*(etalonR-tRGB[1])+(etalonG-tRGB[2])*(etalonG-tRGB[2])+(etalonB-tRGB[3])*(etalonB-tRGB[3]));
        String sovpadenie = " Нет совпадения";
        // Later tests overwrite earlier ones, so the tightest threshold passed wins. A distance of
        // 30 passes < 80 and < 50 but not < 25, ending on the middle grade. A distance of 80 or
        // more keeps the no-match text.
        if (DistanceEtalonResult<80) sovpadenie = " Плохое совпадение";
        if (DistanceEtalonResult<50) sovpadenie = " Среднее совпадение";
        if (DistanceEtalonResult<25) sovpadenie = " Хорошее совпадение";
        if (DistanceEtalonResult<7) sovpadenie = " Отличное совпадение";

        mainTextInfo.setText(mainTextInfo.getText()+"\n RGB: "+tRGB[1]+", "+tRGB[2]+", "+tRGB[3]+"\n Lab: "
                +Math.ceil(tLab_L*1000)/1000+", "+Math.ceil(tLab_a*1000)/1000+", "+Math.ceil(tLab_b*1000)/1000+"\n Коэф. Lab: "
                +Math.ceil(cofL*100)/100+", "+Math.ceil(cofA*100)/100+", "+Math.ceil(cofB*100)/100+"\n"
                +"Совпадение: "+Math.ceil(DistanceEtalonResult*100)/100+sovpadenie+"\n");
        return tRGB;
    }

    /**
     * Applies the stored L, a and b corrections to a scan in Lab. For each channel it keeps
     * whichever of the original and corrected values is nearer the matched reference, then returns
     * clamped RGB. It reads etalonR..B, so getRalByCalibration must run first; onClicMain uses it
     * for the front chip only.
     */
    int[] mainCorrectionRAL(int scR, int scG, int scB){
        int[] tRGB = new int[4];
        // These values are overwritten by the converted result below, and slot 0 is set there too.
        tRGB[1]=scR;
        tRGB[2]=scG;
        tRGB[3]=scB;

        double [] tLabSC = mainRGBtoLAB(scR, scG, scB);
        double [] tLabET = mainRGBtoLAB(etalonR, etalonG, etalonB);

        mainTextInfo.setText(mainTextInfo.getText() + "заз. коррекции: бел. " + labCorrectWhiteL +", черн. " + labCorrectBlackL +" \n");
        double labWhiteL = labCorrectWhiteL;
        double labBlackL = labCorrectBlackL;
        // The white term raises L in proportion to L, and the black term raises it in proportion
        // to 100 minus L. For L 80, white 10 alone gives 88, while black 10 alone gives 82. The
        // defaults of 0 and 0 leave L unchanged.
        double tLab_L = tLabSC[1]+tLabSC[1]*(labWhiteL/100)+(100-tLabSC[1])*(labBlackL/100);
        // Same +128 shift as in calibration. With the default factor 1, a and b pass through
        // unchanged.
        double tLab_a=  (HALF_SCALE+tLabSC[2]) * labCorrectA;
        double tLab_b=  (HALF_SCALE+tLabSC[3]) * labCorrectB;
        tLab_a= tLab_a-HALF_SCALE;
        tLab_b= tLab_b-HALF_SCALE;

        // The square root of a square is the absolute difference. A corrected channel is discarded
        // only when it is strictly farther from the reference than the raw one: reference L 60,
        // raw 50 and corrected 55 give 10 against 5, so 55 stays. Ties keep the corrected value.
        double distanceBegin=Math.sqrt((tLabET[1]-tLabSC[1])*(tLabET[1]-tLabSC[1]));
        double distanceAfter=Math.sqrt((tLabET[1]-tLab_L)*(tLabET[1]-tLab_L));
        if (distanceBegin<distanceAfter) tLab_L = tLabSC[1];
        distanceBegin=Math.sqrt((tLabET[2]-tLabSC[2])*(tLabET[2]-tLabSC[2]));
        distanceAfter=Math.sqrt((tLabET[2]-tLab_a)*(tLabET[2]-tLab_a));
        if (distanceBegin<distanceAfter) tLab_a = tLabSC[2];
        distanceBegin=Math.sqrt((tLabET[3]-tLabSC[3])*(tLabET[3]-tLabSC[3]));
        distanceAfter=Math.sqrt((tLabET[3]-tLab_b)*(tLabET[3]-tLab_b));
        if (distanceBegin<distanceAfter) tLab_b = tLabSC[3];

        // Conversion runs after the per-channel choice, so the output can mix corrected and raw
        // Lab channels.
        double [] tARGB = convertLABtoRGB(tLab_L,tLab_a,tLab_b);
        tRGB[0]=255;
        tRGB[1]=(int) tARGB[1];
        tRGB[2]=(int) tARGB[2];
        tRGB[3]=(int) tARGB[3];
        if (tRGB[1]<0) tRGB[1]=0; if (tRGB[1]>255) tRGB[1]=255;
        if (tRGB[2]<0) tRGB[2]=0; if (tRGB[2]>255) tRGB[2]=255;
        if (tRGB[3]<0) tRGB[3]=0; if (tRGB[3]>255) tRGB[3]=255;

        mainTextInfo.setText(mainTextInfo.getText()+"RGB после коррекции: "+tRGB[1]+", "+tRGB[2]+", "+tRGB[3]+" \n");
        return tRGB;
    }

    /**
     * Nearest-reference search over every index that has a reference colour and a measured reading
     * of it. A candidate replaces
     * the current best only if both its RGB distance and its Lab distance are smaller, so an entry
     * closer in one measure but not the other is skipped. The result can therefore depend on scan
     * order.
     */
    void getRalByCalibration(int vR, int vG, int vB){
        // Reset to 0 so a scan with no qualifying code reports 0. calibrR..B and etalonR..B are
        // not reset and keep what an earlier call left in them.
        is_result_calibr =0;
        // Both limits start at 500. The largest possible RGB distance is sqrt(3 × 255²) ≈ 441.7,
        // so the RGB test never blocks the first qualifying code.
        double zazCalibrRGB=500;
        double zazCalibrLAB=500;
        double [] scnLab = mainRGBtoLAB(vR,vG,vB);
        for (int i=RAL_START; i<RAL_COUNT; i++){
            // Only entries with at least one non-zero reference channel take part, which is why a
            // reference such as (0,56,123) still counts, and only once they have been measured.
            if ((ETALON_RAL_R[i]>0 || ETALON_RAL_G[i]>0 || ETALON_RAL_B[i]>0) && (ral_R90[i]>0 || ral_G90[i]>0 || ral_B90[i]>0)) {
                double distanceRGB = Math.sqrt((ral_R90[i] - vR) * (ral_R90[i] - vR) + (ral_G90[i] - vG) * (ral_G90[i] - vG) + (ral_B90[i] - vB) * (ral_B90[i] - vB));
                double [] ralLab = mainRGBtoLAB(ral_R90[i], ral_G90[i],ral_B90[i]);
                double distanceLAB = Math.sqrt((ralLab[1] - scnLab[1]) * (ralLab[1] - scnLab[1]) + (ralLab[2] - scnLab[2]) * (ralLab[2] - scnLab[2]) + (ralLab[3] - scnLab[3]) * (ralLab[3] - scnLab[3]));

                // The comparison is a strict less-than, so on a tie the earlier, lower code is
                // kept.
                if (distanceRGB < zazCalibrRGB && distanceLAB < zazCalibrLAB) {
                    zazCalibrRGB = distanceRGB;
                    zazCalibrLAB = distanceLAB;
                    calibrR = ral_R90[i];
                    calibrG = ral_G90[i];
                    calibrB = ral_B90[i];

                    etalonR = ETALON_RAL_R[i];
                    etalonG = ETALON_RAL_G[i];
                    etalonB = ETALON_RAL_B[i];
                    is_result_calibr = i;
                }
            }}
        // Reports the winning code and both distances. If no code qualified, this shows 0 and the
        // starting value 500.
        mainTextInfo.setText(mainTextInfo.getText()+"\n Калибровка по RAL : "+is_result_calibr+"\n совп. RGB "+Math.ceil(zazCalibrRGB*1000)/1000+" Lab "+Math.ceil(zazCalibrLAB*1000)/1000+" \n");
    }

    /**
     * Builds the query with a ±zz window per channel, so 120 gives from=117 and to=123. The bounds
     * are not clamped and can go below 0 or above 255. %5B and %5D are the percent-encoded forms
     * of [ and ]. An empty string comes back when there is no front colour or no calibration match.
     * Whether the front and flop chips were measured is read from the stored chips too, as the
     * calibration of an empty chip need not come out black.
     */
    String buildURL(int tR90, int tG90, int tB90, int tR45, int tG45, int tB45){
        int zz = 3;
        String adres = "";
        // Build.MANUFACTURER and Build.MODEL are only printed to the info text.
        String telmanufacturer=Build.MANUFACTURER;
        String telmodel=Build.MODEL;
        mainTextInfo.setText(mainTextInfo.getText()+"\n производитель: "+telmanufacturer+"\n модель: "+telmodel);
        // First check: there is nothing to search when the calibrated front is 0,0,0 or no front
        // chip is stored.
        if ((tR90==0 && tG90==0 && tB90==0) || (pR901==0 && pG901==0 && pB901==0)) {
            Toast.makeText(this, "Нет цвета для поиска!", Toast.LENGTH_LONG).show();
        } else {
            // Reached only when the front colour is non-zero, so this branch fires when no code
            // matched the front.
            if (memRAL90==0 && (tR90>0 || tG90>0|| tB90>0) ) {
                Toast.makeText(this, " Не удалось выполнить калибровку фронта! \n Возможно калибровка выполнена не полностью.", Toast.LENGTH_LONG).show();
            } else {
                adres = "http://paintshop.example/colorimeter?";

                if (tR90>0 || tG90>0|| tB90>0) {
                    adres +=
                            "&r_90%5Bfrom%5D="+(tR90-zz)+"&r_90%5Bto%5D="+(tR90+zz)+
                                    "&g_90%5Bfrom%5D="+(tG90-zz)+"&g_90%5Bto%5D="+(tG90+zz)+
                                    "&b_90%5Bfrom%5D="+(tB90-zz)+"&b_90%5Bto%5D="+(tB90+zz);
                }
                // Flop ranges are added only when a flop chip is stored. A front-only search
                // carries just the r_90, g_90 and b_90 pairs.
                if (pR451>0 || pG451>0|| pB451>0) {
                    adres +=
                            "&r_45%5Bfrom%5D="+(tR45-zz)+"&r_45%5Bto%5D="+(tR45+zz)+
                                    "&g_45%5Bfrom%5D="+(tG45-zz)+"&g_45%5Bto%5D="+(tG45+zz)+
                                    "&b_45%5Bfrom%5D="+(tB45-zz)+"&b_45%5Bto%5D="+(tB45+zz);
                }
            }
        }
        return adres;
    }


    /**
     * Converts 0–255 sRGB to CIE Lab for a 2° observer and D65 white. It undoes the sRGB gamma,
     * applies the linear sRGB-to-XYZ matrix, normalises by the white point and applies the Lab
     * cube-root curve. White 255,255,255 gives L about 100 with a and b near 0, and black gives L
     * about 0. The result is [255, L, a, b].
     */
    public static double[] mainRGBtoLAB (double vR, double vG, double vB){
        double var_R= vR/255;      //R from 0 to 255
        double var_G= vG/255;      //G from 0 to 255
        double var_B= vB/255;      //B from 0 to 255

        // At or below 0.04045 a value is on the linear part of the sRGB curve and is divided by
        // 12.92; above it, the 2.4 power curve applies. For example, 128/255 ≈ 0.502 becomes about
        // 0.216.
        if ( var_R > 0.04045 ) var_R = Math.pow(((var_R + 0.055) / 1.055 ),2.4);
        else                   var_R = var_R / 12.92;
        if ( var_G > 0.04045 ) var_G = Math.pow(((var_G + 0.055) / 1.055 ),2.4);
        else                   var_G = var_G / 12.92;
        if ( var_B > 0.04045 ) var_B = Math.pow(((var_B + 0.055) / 1.055 ),2.4);
        else                   var_B = var_B / 12.92;

        // Scaled to 0–100 so that white's Y comes out as 100, matching ref_Y.
        var_R = var_R * 100;
        var_G = var_G * 100;
        var_B = var_B * 100;

        //Observer. = 2°, Illuminant = D65
        double X = var_R * 0.4124 + var_G * 0.3576 + var_B * 0.1805;
        double Y = var_R * 0.2126 + var_G * 0.7152 + var_B * 0.0722;
        double Z = var_R * 0.0193 + var_G * 0.1192 + var_B * 0.9505;

        double ref_X =  95.047;        // Observer= 2°, Illuminant= D65
        double ref_Y = 100.000;
        double ref_Z = 108.883;

        // Dividing by the D65 white makes each ratio about 1 for white: 255,255,255 gives X =
        // 41.24 + 35.76 + 18.05 = 95.05, and 95.05/95.047 ≈ 1.
        double var_X = X / ref_X;
        double var_Y = Y / ref_Y;
        double var_Z = Z / ref_Z;

        double var_M = 1/3.0;
        double var_M16116 = 16/116.0;
        if ( var_X > 0.008856 ) var_X = Math.pow(var_X,var_M);
        else                    var_X = ( 7.787 * var_X ) + var_M16116;
        if ( var_Y > 0.008856 ) var_Y = Math.pow(var_Y,var_M);
        else                    var_Y = ( 7.787 * var_Y ) + var_M16116;
        if ( var_Z > 0.008856 ) var_Z = Math.pow(var_Z,var_M);
        else                    var_Z = ( 7.787 * var_Z ) + var_M16116;

        double CIE_L = ( 116 * var_Y ) - 16;
        double CIE_a = 500 * ( var_X - var_Y );
        double CIE_b = 200 * ( var_Y - var_Z );

        // Slot 0 is a fixed 255 and carries no colour data.
        double [] tLAB = new double[4];
        tLAB[0] = 255;
        tLAB[1] = CIE_L;
        tLAB[2] = CIE_a;
        tLAB[3] = CIE_b;
        return tLAB;
    }

    /**
     * Inverse of mainRGBtoLAB: Lab to XYZ through the cube, then the XYZ-to-sRGB matrix and the
     * sRGB gamma, scaled to 0–255. The results are not clamped and can fall below 0 or above 255
     * for Lab values outside the sRGB gamut, and every caller here casts and clamps them. Returns
     * [255, R, G, B].
     */
    public static double [] convertLABtoRGB(double CIE_L, double CIE_a, double CIE_b){
        double var_Y = ( CIE_L + 16 ) / 116;
        double var_X = CIE_a / 500 + var_Y;
        double var_Z = var_Y - CIE_b / 200;

        double var_M16116 = 16/116.0;
        // The test cubes the value first, so the linear branch applies when t³ ≤ 0.008856,
        // mirroring the forward threshold. L = 0 gives t = 16/116, t³ ≈ 0.0026, and Y = 0.
        if ( Math.pow(var_Y,3) > 0.008856 ) var_Y = Math.pow(var_Y,3);
        else                      var_Y = ( var_Y - var_M16116 ) / 7.787;
        if ( Math.pow(var_X,3) > 0.008856 ) var_X = Math.pow(var_X,3);
        else                      var_X = ( var_X - var_M16116 ) / 7.787;
        if ( Math.pow(var_Z,3) > 0.008856 ) var_Z = Math.pow(var_Z,3);
        else                      var_Z = ( var_Z - var_M16116 ) / 7.787;

        double ref_X =  95.047;     //Observer= 2°, Illuminant= D65
        double ref_Y = 100.000;
        double ref_Z = 108.883;

        double X = ref_X * var_X;     //ref_X =  95.047     Observer= 2°, Illuminant= D65
        double Y = ref_Y * var_Y;     //ref_Y = 100.000
        double Z = ref_Z * var_Z;     //ref_Z = 108.883

        // Divided by 100 so that white gives linear RGB near 1 rather than near 100.
        var_X = X / 100;        //X from 0 to  95.047      (Observer = 2°, Illuminant = D65)
        var_Y = Y / 100;        //Y from 0 to 100.000
        var_Z = Z / 100;        //Z from 0 to 108.883

        double var_R = var_X *  3.2406 + var_Y * -1.5372 + var_Z * -0.4986;
        double var_G = var_X * -0.9689 + var_Y *  1.8758 + var_Z *  0.0415;
        double var_B = var_X *  0.0557 + var_Y * -0.2040 + var_Z *  1.0570;

        double vtM = 1/2.4;
        // Linear values up to 0.0031308 use the slope 12.92, and larger ones use the 1/2.4 power
        // curve. Negative linear values take the linear branch and stay negative; the callers then
        // clamp them to 0.
        if ( var_R > 0.0031308 ) var_R = 1.055 * ( Math.pow(var_R ,vtM) ) - 0.055;
        else                     var_R = 12.92 * var_R;
        if ( var_G > 0.0031308 ) var_G = 1.055 * ( Math.pow(var_G, vtM) ) - 0.055;
        else                     var_G = 12.92 * var_G;
        if ( var_B > 0.0031308 ) var_B = 1.055 * ( Math.pow(var_B, vtM) ) - 0.055;
        else                     var_B = 12.92 * var_B;

        // Not rounded here, because callers truncate with an int cast.
        double R = var_R * 255;
        double G = var_G * 255;
        double B = var_B * 255;
        double [] tLAB = new double[4];
        tLAB[0] = 255;
        tLAB[1] = R;
        tLAB[2] = G;
        tLAB[3] = B;
        return tLAB;
    }
    /**
     * A second way to open the database screen, matching the btnMainOpenBD case in onClicMain.
     */
    public void onClicBtnMainGoBD(View view) {
        Intent intent = new Intent(this, Database.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The calibration item returns true directly. For browser and about, the screen is started,
     * and because neither id is action_settings, the return value then comes from super.
     * action_settings does nothing and returns true, and any other id goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean resultat = true;
        int id = item.getItemId();

        if (id == R.id.menu_calibration) {
            Toast.makeText(MainActivity.this, "Калибровка ", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, Calibration.class);
            startActivity(intent);
        }else {
            if (id == R.id.menu_browser) {
                Intent intent = new Intent(this, Browser.class);
                startActivity(intent);
            }
            if (id == R.id.menu_about) {
                Intent intent = new Intent(this, About.class);
                startActivity(intent);
            }
            if (id == R.id.action_settings) {
            } else resultat = super.onOptionsItemSelected(item);
        }

        return resultat;
    }

    /**
     * Writes the full table of reference sRGB colours by code; codes not listed keep their array
     * value. Some entries have a zero channel, such as 5002 with red 0. They still count as
     * references, because only all-zero entries are skipped.
     */
    void setEtalonProfileRAL_Default(){
        ETALON_RAL_R[1000] = 224;ETALON_RAL_G[1000] = 190;	ETALON_RAL_B[1000] = 139;
        ETALON_RAL_R[1001] = 228;ETALON_RAL_G[1001] = 180;	ETALON_RAL_B[1001] = 139;
        ETALON_RAL_R[1002] = 234;ETALON_RAL_G[1002] = 174;	ETALON_RAL_B[1002] = 116;
        ETALON_RAL_R[1003] = 255;ETALON_RAL_G[1003] = 161;	ETALON_RAL_B[1003] = 0;
        ETALON_RAL_R[1004] = 255;ETALON_RAL_G[1004] = 160;  ETALON_RAL_B[1004] = 0;
        ETALON_RAL_R[1005] = 226;ETALON_RAL_G[1005] = 143;  ETALON_RAL_B[1005] = 0;
        ETALON_RAL_R[1006] = 255;ETALON_RAL_G[1006] = 146;  ETALON_RAL_B[1006] = 0;
        ETALON_RAL_R[1007] = 255;ETALON_RAL_G[1007] = 127;  ETALON_RAL_B[1007] = 0;
        ETALON_RAL_R[1011] = 193;ETALON_RAL_G[1011] = 128;  ETALON_RAL_B[1011] = 82;
        ETALON_RAL_R[1012] = 249;ETALON_RAL_G[1012] = 179;  ETALON_RAL_B[1012] = 49;
        ETALON_RAL_R[1013] = 246;ETALON_RAL_G[1013] = 227;  ETALON_RAL_B[1013] = 208;
        ETALON_RAL_R[1014] = 242;ETALON_RAL_G[1014] = 201;  ETALON_RAL_B[1014] = 159;
        ETALON_RAL_R[1015] = 252;ETALON_RAL_G[1015] = 220;  ETALON_RAL_B[1015] = 191;
        ETALON_RAL_R[1016] = 241;ETALON_RAL_G[1016] = 221;  ETALON_RAL_B[1016] = 56;
        ETALON_RAL_R[1017] = 246;ETALON_RAL_G[1017] = 169;  ETALON_RAL_B[1017] = 80;
        ETALON_RAL_R[1018] = 250;ETALON_RAL_G[1018] = 202;  ETALON_RAL_B[1018] = 48;
        ETALON_RAL_R[1019] = 164;ETALON_RAL_G[1019] = 143;  ETALON_RAL_B[1019] = 122;
        ETALON_RAL_R[1020] = 160;ETALON_RAL_G[1020] = 143;  ETALON_RAL_B[1020] = 101;
        ETALON_RAL_R[1021] = 246;ETALON_RAL_G[1021] = 182;  ETALON_RAL_B[1021] = 0;
        ETALON_RAL_R[1024] = 186;ETALON_RAL_G[1024] = 143;  ETALON_RAL_B[1024] = 76;
        ETALON_RAL_R[1027] = 167;ETALON_RAL_G[1027] = 127;  ETALON_RAL_B[1027] = 14;
        ETALON_RAL_R[1028] = 255;ETALON_RAL_G[1028] = 155;  ETALON_RAL_B[1028] = 0;
        ETALON_RAL_R[1032] = 226;ETALON_RAL_G[1032] = 163;  ETALON_RAL_B[1032] = 0;
        ETALON_RAL_R[1033] = 249;ETALON_RAL_G[1033] = 154;  ETALON_RAL_B[1033] = 28;
        ETALON_RAL_R[1034] = 235;ETALON_RAL_G[1034] = 156;  ETALON_RAL_B[1034] = 82;
        ETALON_RAL_R[1035] = 144;ETALON_RAL_G[1035] = 131;  ETALON_RAL_B[1035] = 112;
        ETALON_RAL_R[1036] = 128;ETALON_RAL_G[1036] = 100;  ETALON_RAL_B[1036] = 63;
        ETALON_RAL_R[1037] = 240;ETALON_RAL_G[1037] = 146;  ETALON_RAL_B[1037] = 0;
        ETALON_RAL_R[2000] = 218;ETALON_RAL_G[2000] = 110;  ETALON_RAL_B[2000] = 0;
        ETALON_RAL_R[2001] = 186;ETALON_RAL_G[2001] = 72;   ETALON_RAL_B[2001] = 27;
        ETALON_RAL_R[2002] = 197;ETALON_RAL_G[2002] = 57;   ETALON_RAL_B[2002] = 34;
        ETALON_RAL_R[2003] = 246;ETALON_RAL_G[2003] = 120;  ETALON_RAL_B[2003] = 40;
        ETALON_RAL_R[2004] = 226;ETALON_RAL_G[2004] = 83;   ETALON_RAL_B[2004] = 3;
        ETALON_RAL_R[2008] = 237;ETALON_RAL_G[2008] = 107;  ETALON_RAL_B[2008] = 33;
        ETALON_RAL_R[2009] = 222;ETALON_RAL_G[2009] = 83;   ETALON_RAL_B[2009] = 7;
        ETALON_RAL_R[2010] = 208;ETALON_RAL_G[2010] = 93;   ETALON_RAL_B[2010] = 40;
        ETALON_RAL_R[2011] = 226;ETALON_RAL_G[2011] = 110;  ETALON_RAL_B[2011] = 14;
        ETALON_RAL_R[2012] = 213;ETALON_RAL_G[2012] = 101;  ETALON_RAL_B[2012] = 77;
        ETALON_RAL_R[2013] = 146;ETALON_RAL_G[2013] = 62;   ETALON_RAL_B[2013] = 37;
        ETALON_RAL_R[3000] = 167;ETALON_RAL_G[3000] = 41;   ETALON_RAL_B[3000] = 32;
        ETALON_RAL_R[3001] = 155;ETALON_RAL_G[3001] = 36;   ETALON_RAL_B[3001] = 35;
        ETALON_RAL_R[3003] = 134;ETALON_RAL_G[3003] = 26;   ETALON_RAL_B[3003] = 34;
        ETALON_RAL_R[3004] = 107;ETALON_RAL_G[3004] = 28;   ETALON_RAL_B[3004] = 35;
        ETALON_RAL_R[3005] = 89; ETALON_RAL_G[3005] = 25;   ETALON_RAL_B[3005] = 31;
        ETALON_RAL_R[3007] = 62; ETALON_RAL_G[3007] = 32;   ETALON_RAL_B[3007] = 34;
        ETALON_RAL_R[3009] = 109;ETALON_RAL_G[3009] = 52;   ETALON_RAL_B[3009] = 45;
        ETALON_RAL_R[3011] = 121;ETALON_RAL_G[3011] = 36;   ETALON_RAL_B[3011] = 35;
        ETALON_RAL_R[3012] = 198;ETALON_RAL_G[3012] = 132;  ETALON_RAL_B[3012] = 109;
        ETALON_RAL_R[3013] = 151;ETALON_RAL_G[3013] = 46;   ETALON_RAL_B[3013] = 37;
        ETALON_RAL_R[3014] = 203;ETALON_RAL_G[3014] = 115;  ETALON_RAL_B[3014] = 117;
        ETALON_RAL_R[3015] = 216;ETALON_RAL_G[3015] = 160;  ETALON_RAL_B[3015] = 166;
        ETALON_RAL_R[3016] = 166;ETALON_RAL_G[3016] = 61;   ETALON_RAL_B[3016] = 47;
        ETALON_RAL_R[3017] = 203;ETALON_RAL_G[3017] = 85;   ETALON_RAL_B[3017] = 93;
        ETALON_RAL_R[3018] = 199;ETALON_RAL_G[3018] = 63;   ETALON_RAL_B[3018] = 74;
        ETALON_RAL_R[3020] = 187;ETALON_RAL_G[3020] = 30;   ETALON_RAL_B[3020] = 16;
        ETALON_RAL_R[3022] = 207;ETALON_RAL_G[3022] = 105;  ETALON_RAL_B[3022] = 85;
        ETALON_RAL_R[3027] = 171;ETALON_RAL_G[3027] = 39;   ETALON_RAL_B[3027] = 60;
        ETALON_RAL_R[3028] = 204;ETALON_RAL_G[3028] = 44;   ETALON_RAL_B[3028] = 36;
        ETALON_RAL_R[3031] = 166;ETALON_RAL_G[3031] = 52;   ETALON_RAL_B[3031] = 55;
        ETALON_RAL_R[3032] = 112;ETALON_RAL_G[3032] = 29;   ETALON_RAL_B[3032] = 35;
        ETALON_RAL_R[3033] = 165;ETALON_RAL_G[3033] = 58;   ETALON_RAL_B[3033] = 45;
        ETALON_RAL_R[4001] = 129;ETALON_RAL_G[4001] = 97;   ETALON_RAL_B[4001] = 131;
        ETALON_RAL_R[4002] = 141;ETALON_RAL_G[4002] = 60;   ETALON_RAL_B[4002] = 75;
        ETALON_RAL_R[4003] = 196;ETALON_RAL_G[4003] = 97;   ETALON_RAL_B[4003] = 140;
        ETALON_RAL_R[4004] = 101;ETALON_RAL_G[4004] = 30;   ETALON_RAL_B[4004] = 56;
        ETALON_RAL_R[4005] = 118;ETALON_RAL_G[4005] = 104;  ETALON_RAL_B[4005] = 154;
        ETALON_RAL_R[4006] = 144;ETALON_RAL_G[4006] = 51;   ETALON_RAL_B[4006] = 115;
        ETALON_RAL_R[4007] = 71; ETALON_RAL_G[4007] = 36;   ETALON_RAL_B[4007] = 60;
        ETALON_RAL_R[4008] = 132;ETALON_RAL_G[4008] = 76;   ETALON_RAL_B[4008] = 130;
        ETALON_RAL_R[4009] = 157;ETALON_RAL_G[4009] = 134;  ETALON_RAL_B[4009] = 146;
        ETALON_RAL_R[4010] = 188;ETALON_RAL_G[4010] = 64;   ETALON_RAL_B[4010] = 119;
        ETALON_RAL_R[4011] = 110;ETALON_RAL_G[4011] = 99;   ETALON_RAL_B[4011] = 135;
        ETALON_RAL_R[4012] = 107;ETALON_RAL_G[4012] = 107;  ETALON_RAL_B[4012] = 127;
        ETALON_RAL_R[5000] = 49; ETALON_RAL_G[5000] = 79;   ETALON_RAL_B[5000] = 111;
        ETALON_RAL_R[5001] = 15; ETALON_RAL_G[5001] = 76;   ETALON_RAL_B[5001] = 100;
        ETALON_RAL_R[5002] = 0;  ETALON_RAL_G[5002] = 56;   ETALON_RAL_B[5002] = 123;
        ETALON_RAL_R[5003] = 31; ETALON_RAL_G[5003] = 56;   ETALON_RAL_B[5003] = 85;
        ETALON_RAL_R[5004] = 25; ETALON_RAL_G[5004] = 30;   ETALON_RAL_B[5004] = 40;
        ETALON_RAL_R[5005] = 0;  ETALON_RAL_G[5005] = 83;   ETALON_RAL_B[5005] = 135;
        ETALON_RAL_R[5007] = 55; ETALON_RAL_G[5007] = 107;  ETALON_RAL_B[5007] = 140;
        ETALON_RAL_R[5008] = 43; ETALON_RAL_G[5008] = 58;   ETALON_RAL_B[5008] = 68;
        ETALON_RAL_R[5009] = 34; ETALON_RAL_G[5009] = 95;   ETALON_RAL_B[5009] = 120;
        ETALON_RAL_R[5010] = 0;  ETALON_RAL_G[5010] = 79;   ETALON_RAL_B[5010] = 124;
        ETALON_RAL_R[5011] = 26; ETALON_RAL_G[5011] = 43;   ETALON_RAL_B[5011] = 60;
        ETALON_RAL_R[5012] = 0;  ETALON_RAL_G[5012] = 137;  ETALON_RAL_B[5012] = 182;
        ETALON_RAL_R[5013] = 25; ETALON_RAL_G[5013] = 49;   ETALON_RAL_B[5013] = 83;
        ETALON_RAL_R[5014] = 99; ETALON_RAL_G[5014] = 125;  ETALON_RAL_B[5014] = 150;
        ETALON_RAL_R[5015] = 0;  ETALON_RAL_G[5015] = 124;  ETALON_RAL_B[5015] = 176;
        ETALON_RAL_R[5017] = 0;  ETALON_RAL_G[5017] = 91;   ETALON_RAL_B[5017] = 140;
        ETALON_RAL_R[5018] = 5;  ETALON_RAL_G[5018] = 139;  ETALON_RAL_B[5018] = 140;
        ETALON_RAL_R[5019] = 0;  ETALON_RAL_G[5019] = 94;   ETALON_RAL_B[5019] = 131;
        ETALON_RAL_R[5020] = 0;  ETALON_RAL_G[5020] = 65;   ETALON_RAL_B[5020] = 75;
        ETALON_RAL_R[5021] = 0;  ETALON_RAL_G[5021] = 117;  ETALON_RAL_B[5021] = 119;
        ETALON_RAL_R[5022] = 34; ETALON_RAL_G[5022] = 45;   ETALON_RAL_B[5022] = 90;
        ETALON_RAL_R[5023] = 66; ETALON_RAL_G[5023] = 105;  ETALON_RAL_B[5023] = 140;
        ETALON_RAL_R[5024] = 96; ETALON_RAL_G[5024] = 147;  ETALON_RAL_B[5024] = 172;
        ETALON_RAL_R[5025] = 33; ETALON_RAL_G[5025] = 105;  ETALON_RAL_B[5025] = 124;
        ETALON_RAL_R[5026] = 15; ETALON_RAL_G[5026] = 48;   ETALON_RAL_B[5026] = 82;
        ETALON_RAL_R[6000] = 60; ETALON_RAL_G[6000] = 116;  ETALON_RAL_B[6000] = 96;
        ETALON_RAL_R[6001] = 54; ETALON_RAL_G[6001] = 103;  ETALON_RAL_B[6001] = 53;
        ETALON_RAL_R[6002] = 50; ETALON_RAL_G[6002] = 89;   ETALON_RAL_B[6002] = 40;
        ETALON_RAL_R[6003] = 80; ETALON_RAL_G[6003] = 83;   ETALON_RAL_B[6003] = 60;
        ETALON_RAL_R[6004] = 2;  ETALON_RAL_G[6004] = 68;   ETALON_RAL_B[6004] = 66;
        ETALON_RAL_R[6005] = 17; ETALON_RAL_G[6005] = 66;   ETALON_RAL_B[6005] = 50;
        ETALON_RAL_R[6006] = 60; ETALON_RAL_G[6006] = 57;   ETALON_RAL_B[6006] = 46;
        ETALON_RAL_R[6007] = 44; ETALON_RAL_G[6007] = 50;   ETALON_RAL_B[6007] = 34;
        ETALON_RAL_R[6008] = 55; ETALON_RAL_G[6008] = 52;   ETALON_RAL_B[6008] = 42;
        ETALON_RAL_R[6009] = 39; ETALON_RAL_G[6009] = 53;   ETALON_RAL_B[6009] = 42;
        ETALON_RAL_R[6010] = 77; ETALON_RAL_G[6010] = 111;  ETALON_RAL_B[6010] = 57;
        ETALON_RAL_R[6011] = 108;ETALON_RAL_G[6011] = 124;  ETALON_RAL_B[6011] = 89;
        ETALON_RAL_R[6012] = 48; ETALON_RAL_G[6012] = 61;   ETALON_RAL_B[6012] = 58;
        ETALON_RAL_R[6013] = 125;ETALON_RAL_G[6013] = 118;  ETALON_RAL_B[6013] = 90;
        ETALON_RAL_R[6014] = 71; ETALON_RAL_G[6014] = 65;   ETALON_RAL_B[6014] = 53;
        ETALON_RAL_R[6015] = 61; ETALON_RAL_G[6015] = 61;   ETALON_RAL_B[6015] = 54;
        ETALON_RAL_R[6016] = 0;  ETALON_RAL_G[6016] = 105;  ETALON_RAL_B[6016] = 76;
        ETALON_RAL_R[6017] = 88; ETALON_RAL_G[6017] = 127;  ETALON_RAL_B[6017] = 64;
        ETALON_RAL_R[6018] = 97; ETALON_RAL_G[6018] = 153;  ETALON_RAL_B[6018] = 59;
        ETALON_RAL_R[6019] = 185;ETALON_RAL_G[6019] = 206;  ETALON_RAL_B[6019] = 172;
        ETALON_RAL_R[6020] = 55; ETALON_RAL_G[6020] = 66;   ETALON_RAL_B[6020] = 47;
        ETALON_RAL_R[6021] = 138;ETALON_RAL_G[6021] = 153;  ETALON_RAL_B[6021] = 119;
        ETALON_RAL_R[6022] = 58; ETALON_RAL_G[6022] = 51;   ETALON_RAL_B[6022] = 39;
        ETALON_RAL_R[6024] = 0;  ETALON_RAL_G[6024] = 131;  ETALON_RAL_B[6024] = 81;
        ETALON_RAL_R[6025] = 94; ETALON_RAL_G[6025] = 110;  ETALON_RAL_B[6025] = 59;
        ETALON_RAL_R[6026] = 0;  ETALON_RAL_G[6026] = 95;   ETALON_RAL_B[6026] = 78;
        ETALON_RAL_R[6027] = 126;ETALON_RAL_G[6027] = 186;  ETALON_RAL_B[6027] = 181;
        ETALON_RAL_R[6028] = 49; ETALON_RAL_G[6028] = 84;   ETALON_RAL_B[6028] = 66;
        ETALON_RAL_R[6029] = 0;  ETALON_RAL_G[6029] = 111;  ETALON_RAL_B[6029] = 61;
        ETALON_RAL_R[6032] = 35; ETALON_RAL_G[6032] = 127;  ETALON_RAL_B[6032] = 82;
        ETALON_RAL_R[6033] = 70; ETALON_RAL_G[6033] = 135;  ETALON_RAL_B[6033] = 127;
        ETALON_RAL_R[6034] = 122;ETALON_RAL_G[6034] = 172;  ETALON_RAL_B[6034] = 172;
        ETALON_RAL_R[6035] = 25; ETALON_RAL_G[6035] = 77;   ETALON_RAL_B[6035] = 37;
        ETALON_RAL_R[6036] = 4;  ETALON_RAL_G[6036] = 87;   ETALON_RAL_B[6036] = 75;
        ETALON_RAL_R[6037] = 0;  ETALON_RAL_G[6037] = 139;  ETALON_RAL_B[6037] = 41;
        ETALON_RAL_R[6038] = 0;  ETALON_RAL_G[6038] = 181;  ETALON_RAL_B[6038] = 26;
        ETALON_RAL_R[7000] = 122;ETALON_RAL_G[7000] = 136;  ETALON_RAL_B[7000] = 142;
        ETALON_RAL_R[7001] = 140;ETALON_RAL_G[7001] = 150;  ETALON_RAL_B[7001] = 157;
        ETALON_RAL_R[7002] = 129;ETALON_RAL_G[7002] = 120;  ETALON_RAL_B[7002] = 99;
        ETALON_RAL_R[7003] = 122;ETALON_RAL_G[7003] = 118;  ETALON_RAL_B[7003] = 105;
        ETALON_RAL_R[7004] = 155;ETALON_RAL_G[7004] = 155;  ETALON_RAL_B[7004] = 155;
        ETALON_RAL_R[7005] = 108;ETALON_RAL_G[7005] = 110;  ETALON_RAL_B[7005] = 107;
        ETALON_RAL_R[7006] = 118;ETALON_RAL_G[7006] = 106;  ETALON_RAL_B[7006] = 94;
        ETALON_RAL_R[7008] = 116;ETALON_RAL_G[7008] = 94;   ETALON_RAL_B[7008] = 61;
        ETALON_RAL_R[7009] = 93; ETALON_RAL_G[7009] = 96;   ETALON_RAL_B[7009] = 88;
        ETALON_RAL_R[7010] = 88; ETALON_RAL_G[7010] = 92;   ETALON_RAL_B[7010] = 86;
        ETALON_RAL_R[7011] = 82; ETALON_RAL_G[7011] = 89;   ETALON_RAL_B[7011] = 93;
        ETALON_RAL_R[7012] = 87; ETALON_RAL_G[7012] = 93;   ETALON_RAL_B[7012] = 94;
        ETALON_RAL_R[7013] = 87; ETALON_RAL_G[7013] = 80;   ETALON_RAL_B[7013] = 68;
        ETALON_RAL_R[7015] = 79; ETALON_RAL_G[7015] = 83;   ETALON_RAL_B[7015] = 88;
        ETALON_RAL_R[7016] = 56; ETALON_RAL_G[7016] = 62;   ETALON_RAL_B[7016] = 66;
        ETALON_RAL_R[7021] = 47; ETALON_RAL_G[7021] = 50;   ETALON_RAL_B[7021] = 52;
        ETALON_RAL_R[7022] = 76; ETALON_RAL_G[7022] = 74;   ETALON_RAL_B[7022] = 68;
        ETALON_RAL_R[7023] = 128;ETALON_RAL_G[7023] = 128;  ETALON_RAL_B[7023] = 118;
        ETALON_RAL_R[7024] = 69; ETALON_RAL_G[7024] = 73;   ETALON_RAL_B[7024] = 78;
        ETALON_RAL_R[7026] = 55; ETALON_RAL_G[7026] = 67;   ETALON_RAL_B[7026] = 69;
        ETALON_RAL_R[7030] = 146;ETALON_RAL_G[7030] = 142;  ETALON_RAL_B[7030] = 133;
        ETALON_RAL_R[7031] = 91; ETALON_RAL_G[7031] = 104;  ETALON_RAL_B[7031] = 109;
        ETALON_RAL_R[7032] = 181;ETALON_RAL_G[7032] = 176;  ETALON_RAL_B[7032] = 161;
        ETALON_RAL_R[7033] = 127;ETALON_RAL_G[7033] = 130;  ETALON_RAL_B[7033] = 116;
        ETALON_RAL_R[7034] = 146;ETALON_RAL_G[7034] = 136;  ETALON_RAL_B[7034] = 111;
        ETALON_RAL_R[7035] = 197;ETALON_RAL_G[7035] = 199;  ETALON_RAL_B[7035] = 196;
        ETALON_RAL_R[7036] = 151;ETALON_RAL_G[7036] = 147;  ETALON_RAL_B[7036] = 146;
        ETALON_RAL_R[7037] = 122;ETALON_RAL_G[7037] = 123;  ETALON_RAL_B[7037] = 122;
        ETALON_RAL_R[7038] = 176;ETALON_RAL_G[7038] = 176;  ETALON_RAL_B[7038] = 169;
        ETALON_RAL_R[7039] = 107;ETALON_RAL_G[7039] = 102;  ETALON_RAL_B[7039] = 94;
        ETALON_RAL_R[7040] = 152;ETALON_RAL_G[7040] = 158;  ETALON_RAL_B[7040] = 161;
        ETALON_RAL_R[7042] = 142;ETALON_RAL_G[7042] = 146;  ETALON_RAL_B[7042] = 145;
        ETALON_RAL_R[7043] = 79; ETALON_RAL_G[7043] = 82;   ETALON_RAL_B[7043] = 80;
        ETALON_RAL_R[7044] = 183;ETALON_RAL_G[7044] = 179;  ETALON_RAL_B[7044] = 168;
        ETALON_RAL_R[7045] = 141;ETALON_RAL_G[7045] = 146;  ETALON_RAL_B[7045] = 149;
        ETALON_RAL_R[7046] = 127;ETALON_RAL_G[7046] = 134;  ETALON_RAL_B[7046] = 138;
        ETALON_RAL_R[7047] = 200;ETALON_RAL_G[7047] = 200;  ETALON_RAL_B[7047] = 199;
        ETALON_RAL_R[7048] = 129;ETALON_RAL_G[7048] = 123;  ETALON_RAL_B[7048] = 115;
        ETALON_RAL_R[8000] = 137;ETALON_RAL_G[8000] = 105;  ETALON_RAL_B[8000] = 62;
        ETALON_RAL_R[8001] = 157;ETALON_RAL_G[8001] = 98;   ETALON_RAL_B[8001] = 43;
        ETALON_RAL_R[8002] = 121;ETALON_RAL_G[8002] = 77;   ETALON_RAL_B[8002] = 62;
        ETALON_RAL_R[8003] = 126;ETALON_RAL_G[8003] = 75;   ETALON_RAL_B[8003] = 38;
        ETALON_RAL_R[8004] = 141;ETALON_RAL_G[8004] = 73;   ETALON_RAL_B[8004] = 49;
        ETALON_RAL_R[8007] = 112;ETALON_RAL_G[8007] = 69;   ETALON_RAL_B[8007] = 42;
        ETALON_RAL_R[8008] = 114;ETALON_RAL_G[8008] = 74;   ETALON_RAL_B[8008] = 37;
        ETALON_RAL_R[8011] = 90; ETALON_RAL_G[8011] = 56;   ETALON_RAL_B[8011] = 38;
        ETALON_RAL_R[8012] = 102;ETALON_RAL_G[8012] = 51;   ETALON_RAL_B[8012] = 43;
        ETALON_RAL_R[8014] = 74; ETALON_RAL_G[8014] = 53;   ETALON_RAL_B[8014] = 38;
        ETALON_RAL_R[8015] = 94; ETALON_RAL_G[8015] = 47;   ETALON_RAL_B[8015] = 38;
        ETALON_RAL_R[8016] = 76; ETALON_RAL_G[8016] = 43;   ETALON_RAL_B[8016] = 32;
        ETALON_RAL_R[8017] = 68; ETALON_RAL_G[8017] = 47;   ETALON_RAL_B[8017] = 41;
        ETALON_RAL_R[8019] = 61; ETALON_RAL_G[8019] = 54;   ETALON_RAL_B[8019] = 53;
        ETALON_RAL_R[8022] = 26; ETALON_RAL_G[8022] = 23;   ETALON_RAL_B[8022] = 24;
        ETALON_RAL_R[8023] = 164;ETALON_RAL_G[8023] = 87;   ETALON_RAL_B[8023] = 41;
        ETALON_RAL_R[8024] = 121;ETALON_RAL_G[8024] = 80;   ETALON_RAL_B[8024] = 56;
        ETALON_RAL_R[8025] = 117;ETALON_RAL_G[8025] = 88;   ETALON_RAL_B[8025] = 71;
        ETALON_RAL_R[8028] = 81; ETALON_RAL_G[8028] = 58;   ETALON_RAL_B[8028] = 42;
        ETALON_RAL_R[8029] = 127;ETALON_RAL_G[8029] = 64;   ETALON_RAL_B[8029] = 49;
        ETALON_RAL_R[9001] = 233;ETALON_RAL_G[9001] = 224;  ETALON_RAL_B[9001] = 210;
        ETALON_RAL_R[9002] = 215;ETALON_RAL_G[9002] = 213;  ETALON_RAL_B[9002] = 203;
        ETALON_RAL_R[9003] = 236;ETALON_RAL_G[9003] = 236;  ETALON_RAL_B[9003] = 231;
        ETALON_RAL_R[9004] = 43; ETALON_RAL_G[9004] = 43;   ETALON_RAL_B[9004] = 44;
        ETALON_RAL_R[9005] = 14; ETALON_RAL_G[9005] = 14;   ETALON_RAL_B[9005] = 16;
        ETALON_RAL_R[9006] = 161;ETALON_RAL_G[9006] = 161;  ETALON_RAL_B[9006] = 160;
        ETALON_RAL_R[9007] = 135;ETALON_RAL_G[9007] = 133;  ETALON_RAL_B[9007] = 129;
        ETALON_RAL_R[9010] = 241;ETALON_RAL_G[9010] = 236;  ETALON_RAL_B[9010] = 225;
        ETALON_RAL_R[9011] = 39; ETALON_RAL_G[9011] = 41;   ETALON_RAL_B[9011] = 43;
        ETALON_RAL_R[9016] = 241;ETALON_RAL_G[9016] = 240;  ETALON_RAL_B[9016] = 234;
        ETALON_RAL_R[9017] = 42; ETALON_RAL_G[9017] = 41;   ETALON_RAL_B[9017] = 42;
        ETALON_RAL_R[9018] = 200;ETALON_RAL_G[9018] = 203;  ETALON_RAL_B[9018] = 196;
        ETALON_RAL_R[9022] = 133;ETALON_RAL_G[9022] = 133;  ETALON_RAL_B[9022] = 131;
        ETALON_RAL_R[9023] = 121;ETALON_RAL_G[9023] = 123;  ETALON_RAL_B[9023] = 122;
    }

    /**
     * Writes 23 entries with the same values the full table uses for those codes. The arrays are
     * static, so full-table entries written by an earlier load remain in place.
     */
    void setEtalonProfileRAL_Short() {
        ETALON_RAL_R[1018] = 250;ETALON_RAL_G[1018] = 202;  ETALON_RAL_B[1018] = 48;
        ETALON_RAL_R[1019] = 164;ETALON_RAL_G[1019] = 143;  ETALON_RAL_B[1019] = 122;
        ETALON_RAL_R[1037] = 240;ETALON_RAL_G[1037] = 146;  ETALON_RAL_B[1037] = 0;
        ETALON_RAL_R[3011] = 121;ETALON_RAL_G[3011] = 36;   ETALON_RAL_B[3011] = 35;
        ETALON_RAL_R[3016] = 166;ETALON_RAL_G[3016] = 61;   ETALON_RAL_B[3016] = 47;
        ETALON_RAL_R[4003] = 196;ETALON_RAL_G[4003] = 97;   ETALON_RAL_B[4003] = 140;
        ETALON_RAL_R[4005] = 118;ETALON_RAL_G[4005] = 104;  ETALON_RAL_B[4005] = 154;
        ETALON_RAL_R[4011] = 110;ETALON_RAL_G[4011] = 99;   ETALON_RAL_B[4011] = 135;
        ETALON_RAL_R[5002] = 0;  ETALON_RAL_G[5002] = 56;   ETALON_RAL_B[5002] = 123;
        ETALON_RAL_R[5023] = 66; ETALON_RAL_G[5023] = 105;  ETALON_RAL_B[5023] = 140;
        ETALON_RAL_R[5025] = 33; ETALON_RAL_G[5025] = 105;  ETALON_RAL_B[5025] = 124;
        ETALON_RAL_R[6010] = 77; ETALON_RAL_G[6010] = 111;  ETALON_RAL_B[6010] = 57;
        ETALON_RAL_R[6018] = 97; ETALON_RAL_G[6018] = 153;  ETALON_RAL_B[6018] = 59;
        ETALON_RAL_R[6033] = 70; ETALON_RAL_G[6033] = 135;  ETALON_RAL_B[6033] = 127;
        ETALON_RAL_R[6037] = 0;  ETALON_RAL_G[6037] = 139;  ETALON_RAL_B[6037] = 41;
        ETALON_RAL_R[8019] = 61; ETALON_RAL_G[8019] = 54;   ETALON_RAL_B[8019] = 53;
        ETALON_RAL_R[8023] = 164;ETALON_RAL_G[8023] = 87;   ETALON_RAL_B[8023] = 41;
        ETALON_RAL_R[8028] = 81; ETALON_RAL_G[8028] = 58;   ETALON_RAL_B[8028] = 42;
        ETALON_RAL_R[9006] = 161;ETALON_RAL_G[9006] = 161;  ETALON_RAL_B[9006] = 160;
        ETALON_RAL_R[9011] = 39; ETALON_RAL_G[9011] = 41;   ETALON_RAL_B[9011] = 43;
        ETALON_RAL_R[9016] = 241;ETALON_RAL_G[9016] = 240;  ETALON_RAL_B[9016] = 234;
        ETALON_RAL_R[9018] = 200;ETALON_RAL_G[9018] = 203;  ETALON_RAL_B[9018] = 196;
        ETALON_RAL_R[9023] = 121;ETALON_RAL_G[9023] = 123;  ETALON_RAL_B[9023] = 122;
    }

    /**
     * Writes six entries, codes 6000 to 6005, with the same values the full table uses for them.
     */
    void setEtalonProfileRAL_Lenovo_S960(){
        ETALON_RAL_R[6000] = 60; ETALON_RAL_G[6000] = 116;  ETALON_RAL_B[6000] = 96;
        ETALON_RAL_R[6001] = 54; ETALON_RAL_G[6001] = 103;  ETALON_RAL_B[6001] = 53;
        ETALON_RAL_R[6002] = 50; ETALON_RAL_G[6002] = 89;   ETALON_RAL_B[6002] = 40;
        ETALON_RAL_R[6003] = 80; ETALON_RAL_G[6003] = 83;   ETALON_RAL_B[6003] = 60;
        ETALON_RAL_R[6004] = 2;  ETALON_RAL_G[6004] = 68;   ETALON_RAL_B[6004] = 66;
        ETALON_RAL_R[6005] = 17; ETALON_RAL_G[6005] = 66;   ETALON_RAL_B[6005] = 50;
    }

    /**
     * Fills the static name table from string resources for ten codes, 1000–1007, 1011 and 1012.
     * Every other slot stays as it was, which is null in a new array. getString needs the
     * activity's resources, so this runs from onCreate.
     */
    void RALfillName () {
        NAME_RAL[1000] = getString(R.string.RAL_name_1000);
        NAME_RAL[1001] = getString(R.string.RAL_name_1001);
        NAME_RAL[1002] = getString(R.string.RAL_name_1002);
        NAME_RAL[1003] = getString(R.string.RAL_name_1003);
        NAME_RAL[1004] = getString(R.string.RAL_name_1004);
        NAME_RAL[1005] = getString(R.string.RAL_name_1005);
        NAME_RAL[1006] = getString(R.string.RAL_name_1006);
        NAME_RAL[1007] = getString(R.string.RAL_name_1007);
        NAME_RAL[1011] = getString(R.string.RAL_name_1011);
        NAME_RAL[1012] = getString(R.string.RAL_name_1012);
	}
}
