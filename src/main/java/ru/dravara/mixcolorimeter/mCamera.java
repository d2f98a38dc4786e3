/*
 * Measures a sample's colour with the camera. Tapping the preview attaches a frame callback that
 * keeps the newest frame as a Bitmap, and after a delay the mean R, G, B of a 40×40 block at the
 * frame centre becomes one sample. Up to MAX_SCAN_COUNT samples are kept, each new one is matched
 * against earlier ones within ±5 per channel, and the sample with most matches becomes
 * pR901/pG901/pB901. onPause writes that result to the "mixsettings" preferences under keys picked
 * by scan_target, which loadSettings reads in onCreate together with the torch choice. The camera
 * is opened and configured in onResume, sized by setPreviewSize, started by
 * HolderCallback.surfaceChanged and released in onPause.
 */
package ru.dravara.mixcolorimeter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class mCamera extends AppCompatActivity {

    private  SharedPreferences mixSettings;
    public final static String PREFERENCES_FILENAME = "mixsettings";
    /**
     * Integer key for scan_target: 1 selects the R901/G901/B901 keys, 2 the R451/G451/B451 keys,
     * and 11000–19899 a RAL_ key set built in onPause.
     */
    public final static String PREFERENCES_SCAN_TARGET = "SCAN_TARGET";
    public final static String PREFERENCES_FLASH_MODE  = "FLASH_MODE";
    public final static String PREFERENCES_R901        = "R901";
    public final static String PREFERENCES_G901        = "G901";
    public final static String PREFERENCES_B901        = "B901";
    public final static String PREFERENCES_R451        = "R451";
    public final static String PREFERENCES_G451        = "G451";
    public final static String PREFERENCES_B451        = "B451";


    Camera camera;
    SurfaceHolder holder;
    /**
     * Static, so the value outlives this activity instance; loadSettings overwrites it only when
     * the preference key exists.
     */
    public static int scan_target;

    final int CAMERA_ID = 0;
    final boolean FULL_SCREEN = true;


    int compensatorR, compensatorG, compensatorB;
    /**
     * Set by getOblastColor to the number of blocks, the centre included, whose colour matched the
     * centre block.
     */
    int sovpalo_oblastey;

    /**
     * Newest frame, written by previewCallback or CamPictureToBitmap; it stays null until one of
     * them has run.
     */
    Bitmap bitmap40;

    ImageView imageIndicator, ColorResultView, ivCam;
    ImageButton imgBtnCamResultOk;
    SurfaceView sv;
    Handler handler = new Handler();
    HolderCallback holderCallback;
    TextView textTest, textScanCount, textScanTarget, textScanResults, textScanResultTotal;
    String telManuf = Build.MANUFACTURER;
    String telModel = Build.MODEL;

    /**
     * true keeps the torch lit for the whole preview; false leaves flash mode ON and lights the
     * torch only while a scan in onClickSurfaceCamera is pending.
     */
    boolean flash_mode_torch = true; //on/off LED при сборе пробы  -
    /**
     * Cleared when a scan starts and set again only by getScanResultMatches, so taps during a scan
     * or after the limit reach the else branch of onClickSurfaceCamera.
     */
    boolean is_clicable = true; // готовность к нажатию для получения пробы
    /**
     * Last centre-block average {A, R, G, B}, written by the delayed scan task and read by
     * getScanResultMatches.
     */
    public int[] tARGB;
    int MAX_SCAN_COUNT = 10; // допустимое колличество сбора проб для поиска совпадений

    /**
     * Incremented before a sample is stored, so the first sample lands at index 1 and index 0 of
     * the arrays below is never used.
     */
    int scanCount901 = 0; //счетчик сбора проб
    /**
     * Chosen result; all three at zero or below counts as no result in onPause and
     * onClickBtnCamResultOk, so a pure black result is neither stored nor accepted.
     */
    int pR901, pG901, pB901;

    int[] R901 = new int[MAX_SCAN_COUNT + 1];
    int[] G901 = new int[MAX_SCAN_COUNT + 1];
    int[] B901 = new int[MAX_SCAN_COUNT + 1];
    /**
     * M901[i] counts the later samples that fell within ±5 of sample i on every channel.
     */
    int[] M901 = new int[MAX_SCAN_COUNT + 1];




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        sv = (SurfaceView) findViewById(R.id.surfaceCamera);

        holder = sv.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        holderCallback = new HolderCallback();
        holder.addCallback(holderCallback);

        ivCam                = (ImageView) findViewById(R.id.ivCam);
        textScanTarget       = (TextView) findViewById(R.id.textScanTarget);
        textScanResultTotal  = (TextView) findViewById(R.id.textScanResultTotal);
        textScanCount        = (TextView) findViewById(R.id.textScanCount);
        ColorResultView      = (ImageView) findViewById(R.id.ColorResultView);
        imgBtnCamResultOk    = (ImageButton) findViewById(R.id.imgBtnCamResultOk);
        imageIndicator       = (ImageView) findViewById(R.id.imageIndicator);
        textTest             = (TextView) findViewById(R.id.textTest);
        textScanResults      = (TextView) findViewById(R.id.textScanResults);

        // loadSettings writes into textScanTarget, so the view lookups above must run before it.
        mixSettings          = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);

        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened here and released in onPause, so the camera is held only while this screen is in
        // front; Camera.open throws if the camera cannot be opened.
        camera = Camera.open(CAMERA_ID);

        Camera.Parameters params = camera.getParameters();

        params.setExposureCompensation(1);
        // averageARGB's fixed 40 px blocks assume a frame about this large. A camera that does not
        // offer it keeps its own size.
        Camera.Size size1024 = camera.new Size(1024, 768);
        // Camera.Size equality compares width and height, so contains finds the size only when the
        // camera lists exactly 1024×768.
        if (params.getSupportedPreviewSizes().contains(size1024)) params.setPreviewSize(1024, 768);
        if (params.getSupportedPictureSizes().contains(size1024)) params.setPictureSize(1024, 768);
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);

        // Applies the torch choice restored by loadSettings in onCreate or kept from an earlier
        // toggle.
        if(flash_mode_torch) { params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); } else{ params.setFlashMode(Camera.Parameters.FLASH_MODE_ON); }
        camera.setParameters(params);

        // setPreviewSize reads the preview size from the camera parameters, so it must run after
        // setParameters.
        setPreviewSize(FULL_SCREEN);
    }
    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        if (camera != null) { camera.release(); }
        camera = null;



        /** запись настроек вибора из списка **/
        SharedPreferences.Editor editor = mixSettings.edit();

        /**  сохранение данных при выходе из activity*/
        editor.putBoolean(PREFERENCES_FLASH_MODE , flash_mode_torch); // вкл./выкл. подсветки

        //если есть найден результат или его попытка
        if(pR901>0  || pG901>0  || pB901 >0 ){

            // The same three values go to one key set chosen by scan_target; a scan_target outside
            // 1, 2 and 11000–19899 leaves only the flash mode written.
            if(scan_target==1){
                editor.putInt(PREFERENCES_R901, pR901);
                editor.putInt(PREFERENCES_G901, pG901);
                editor.putInt(PREFERENCES_B901, pB901);
            }
            if(scan_target==2) {
                editor.putInt(PREFERENCES_R451, pR901);
                editor.putInt(PREFERENCES_G451, pG901);
                editor.putInt(PREFERENCES_B451, pB901);
            }
            // e.g. scan_target 13020 gives temp 3020 and writes RAL_3020_R90, RAL_3020_G90 and
            // RAL_3020_B90.
            if(scan_target>=11000 && scan_target < 19900){
                int temp = scan_target-10000;
                String tStr = "RAL_"+Integer.toString(temp);  // ключ
                editor.putInt(tStr+"_R90", pR901);
                editor.putInt(tStr+"_G90", pG901);
                editor.putInt(tStr+"_B90", pB901);
            }


        }
        // apply writes to disk in the background; the in-memory preferences are updated at once.
        editor.apply();
    }

    void loadSettings(){

        // Without the key, scan_target keeps its static value (0 in a fresh process) and the label
        // keeps the layout's text.
        if(mixSettings.contains(PREFERENCES_SCAN_TARGET)){
            scan_target = mixSettings.getInt(PREFERENCES_SCAN_TARGET, 0);
            // e.g. 13020 shows "Калибровка RAL 3020".
            if(scan_target >= 11000){textScanTarget.setText("Калибровка RAL " + (scan_target-10000)); }
            if(scan_target==1){textScanTarget.setText("Получаем Фронт");}
            if(scan_target==2){textScanTarget.setText("Получаем Флоп");}
        }

        flash_mode_torch = mixSettings.getBoolean(PREFERENCES_FLASH_MODE , true);


    }

    public void onClickSurfaceCamera(View view) {
        // Only one scan can be pending: the flag is dropped here and raised again once the sample
        // has been processed.
        if (is_clicable == true) {
            is_clicable = false;
            textScanCount.setText(scanCount901 + " : " + "Calculation");

            // Delay in ms before the frame is measured; raised to 3500 below when the torch is lit
            // only for this scan.
            int zaderzhka = 500;

            if(!flash_mode_torch) { Camera.Parameters params_on = camera.getParameters();
                params_on.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params_on);
                zaderzhka = 3500;}

            textTest.setText("");


            // Frames reach previewCallback only from here until the delayed task detaches it, so
            // bitmap40 is refreshed only while a scan is pending.
            camera.setPreviewCallback(previewCallback);
            imageIndicator.setImageResource(R.drawable.ic_lock_indication100);


                    // The preview callback replaces bitmap40 with every frame during the delay, so
                    // the frame current when this runs is the one measured. The delay is 3500 ms
                    // instead of 500 when the torch had to be turned on just for this scan. If the
                    // screen was left meanwhile, onPause has already released the camera and
                    // onResume sets the flash mode anew: the last frame taken is measured.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the centre block is measured, which needs a frame of at least
                            // 40×40 pixels.
                            tARGB  =  averageARGB("center", bitmap40);

                            // Before the first sample of a series, the result line and list are
                            // reset.
                            if(scanCount901==0){ textScanResultTotal.setText("No Result");  textScanResults.setText(R.string.camera_result_list); } // очистк списка результатов
                            getScanResultMatches(); // создаем массив всех зениров и считаем сколько раз повторяется один и тотже результат

                            ivCam.setImageBitmap(bitmap40);
                            // onPause sets camera to null, so a task that runs after the screen
                            // was left skips the camera calls.
                            if (camera != null) { camera.setPreviewCallback(null); }

                            if(!flash_mode_torch && camera != null){  Camera.Parameters params_off = camera.getParameters();
                                params_off.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                camera.setParameters(params_off);}
                        }
                        }, zaderzhka);

        }  else {

            // While a scan is pending the lock icon is shown; once the limit is reached a toast
            // asks to accept or reset.
            if(scanCount901<MAX_SCAN_COUNT){ imageIndicator.setImageResource(R.drawable.ic_lock_indication);}
            if(scanCount901>=MAX_SCAN_COUNT){Toast.makeText(this, "Достигнут предел замеров. Зафиксируйте результат или обновите список.", Toast.LENGTH_LONG).show(); }

        }
    }
    /**
     * Averages the centre block of bitmap40 and passes its R, G, B to
     * MainActivity.convertLABtoRGB; nothing is stored or returned.
     */
    void exposureCompensation() {

        int[] tRGB  =  averageARGB("center", bitmap40);
        MainActivity.convertLABtoRGB(tRGB[1], tRGB[2], tRGB[3]);

    }



    /**
     * The platform calls this for each preview frame on the thread that opened the camera, here
     * the main thread, so views can be written directly.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] _data, Camera camera) {
            try {
                Thread.sleep(0);

                Camera.Parameters params = camera.getParameters();


                // Appends " - " per frame, a visible tally of frames received;
                // onClickSurfaceCamera clears textTest before each scan.
                textTest.setText(textTest.getText()+" - ");

                int w = params.getPreviewSize().width;
                int h = params.getPreviewSize().height;
                int format = params.getPreviewFormat();
                // The frame bytes are in the preview format, NV21 by default; YuvImage accepts
                // only NV21 and YUY2.
                YuvImage image = new YuvImage(_data, format, w, h, null);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Rect area = new Rect(0, 0, w, h);
                // Compressing the whole frame to JPEG at quality 50 and decoding it turns the YUV
                // data into an ARGB Bitmap; the lossy step shifts pixel values slightly.
                image.compressToJpeg(area, 50, out);
                byte[] imageBytes = out.toByteArray();
                bitmap40 = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            } catch (InterruptedException ex) {
            }
        }
    };

    /**
     * Takes a full picture and makes it bitmap40; the platform stops the preview for takePicture,
     * so the callback starts it again before decoding.
     */
    public void CamPictureToBitmap(){

        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                try {
                    camera.startPreview();
                    bitmap40 = BitmapFactory.decodeByteArray(data, 0, data.length);
                    ivCam.setImageBitmap(bitmap40);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "ERROR:" + e, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Compares the centre block with the blocks left, right, above and below it, counts the
     * matches in sovpalo_oblastey and shows the count, and returns the centre block's average.
     */
    int[] getOblastColor(Bitmap pic) {

        int[] leftARGB, rightARGB, topARGB, bottomARGB, centerARGB;
        // The comparisons are strict, so a neighbour counts only when each channel differs from
        // the centre by at most 6.
        int zaz = 7; //зазор цвета в RGB
        sovpalo_oblastey = 1;

        centerARGB = averageARGB("center", pic);
        leftARGB   = averageARGB("left", pic);
        rightARGB  = averageARGB("right", pic);
        topARGB    = averageARGB("top", pic);
        bottomARGB = averageARGB("bottom", pic);

        int R = centerARGB[1];
        int G = centerARGB[2];
        int B = centerARGB[3];

        // e.g. centre R 100 and left R 106 passes (100 < 113 and 100 > 99); left R 107 fails
        // because 100 > 100 is false.
        if (centerARGB[1] > leftARGB[1] - zaz && centerARGB[1] < leftARGB[1] + zaz) { if (centerARGB[2] > leftARGB[2] - zaz && centerARGB[2] < leftARGB[2] + zaz) { if (centerARGB[3] > leftARGB[3] - zaz && centerARGB[3] < leftARGB[3] + zaz) {
            R = R + leftARGB[1];
            G = G + leftARGB[2];
            B = B + leftARGB[3];
            sovpalo_oblastey++;
        }    }       }

        if (centerARGB[1] > rightARGB[1] - zaz && centerARGB[1] < rightARGB[1] + zaz) { if (centerARGB[2] > rightARGB[2] - zaz && centerARGB[2] < rightARGB[2] + zaz) { if (centerARGB[3] > rightARGB[3] - zaz && centerARGB[3] < rightARGB[3] + zaz) {
            R = R + rightARGB[1];
            G = G + rightARGB[2];
            B = B + rightARGB[3];
            sovpalo_oblastey++;
        }    }       }

        if (centerARGB[1] > topARGB[1] - zaz && centerARGB[1] < topARGB[1] + zaz) { if (centerARGB[2] > topARGB[2] - zaz && centerARGB[2] < topARGB[2] + zaz) { if (centerARGB[3] > topARGB[3] - zaz && centerARGB[3] < topARGB[3] + zaz) {
            R = R + topARGB[1];
            G = G + topARGB[2];
            B = B + topARGB[3];
            sovpalo_oblastey++;
        }     }     }

        if (centerARGB[1] > bottomARGB[1] - zaz && centerARGB[1] < bottomARGB[1] + zaz) { if (centerARGB[2] > bottomARGB[2] - zaz && centerARGB[2] < bottomARGB[2] + zaz) { if (centerARGB[3] > bottomARGB[3] - zaz && centerARGB[3] < bottomARGB[3] + zaz) {
            R = R + bottomARGB[1];
            G = G + bottomARGB[2];
            B = B + bottomARGB[3];
            sovpalo_oblastey++;
        }     }     }



        textTest.setText("\n Совпало областей " + sovpalo_oblastey + "\n" + textTest.getText() + "\n");

        return centerARGB;
    }

    /**
     * Returns {A, R, G, B} for one 40×40 block named by oblast: the centre block or the block
     * touching it on the left, right, top or bottom. An unknown name leaves all bounds at 0, the
     * loops do not run, and {255, 0, 0, 0} is returned.
     */
    int[] averageARGB(String oblast, Bitmap pic) {
        int width, height, startX, startY, endX, endY;
        int pixel, A, R, G, B;
        A = 255;
        R = 0;
        G = 0;
        B = 0;
        width = pic.getWidth();
        height = pic.getHeight();
        int square = 40;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;

        // e.g. a 1024×768 frame: centre x 492–531 and y 364–403, left x 452–491, right x 532–571,
        // top y 324–363, bottom y 404–443.
        if (oblast.equalsIgnoreCase("center")) {
            startX = (width / 2) - square / 2;
            endX = (width / 2) + square / 2;
            startY = (height / 2) - square / 2;
            endY = (height / 2) + square / 2;
        }
        if (oblast.equalsIgnoreCase("left")) {
            startX = (width / 2) - square / 2 - square;
            endX = (width / 2) - square / 2;
            startY = (height / 2) - square / 2;
            endY = (height / 2) + square / 2;
        }
        if (oblast.equalsIgnoreCase("right")) {
            startX = (width / 2) + square / 2;
            endX = (width / 2) + square / 2 + square;
            startY = (height / 2) - square / 2;
            endY = (height / 2) + square / 2;
        }
        if (oblast.equalsIgnoreCase("top")) {
            startX = (width / 2) - square / 2;
            endX = (width / 2) + square / 2;
            startY = (height / 2) - square / 2 - square;
            endY = (height / 2) - square / 2;
        }
        if (oblast.equalsIgnoreCase("bottom")) {
            startX = (width / 2) - square / 2;
            endX = (width / 2) + square / 2;
            startY = (height / 2) + square / 2;
            endY = (height / 2) + square / 2 + square;
        }

        // getPixel throws for coordinates outside the bitmap, so the four side blocks need a frame
        // of at least 120×120 pixels.
        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                pixel = pic.getPixel(x, y);

                // Alpha is summed but never divided: starting at 255, an opaque block ends at 255
                // + 1600×255 = 408255; the callers shown read only indices 1–3.
                A += Color.alpha(pixel);
                R += Color.red(pixel);
                G += Color.green(pixel);
                B += Color.blue(pixel);

            }
        }

        // Integer division by 1600 truncates, e.g. a red sum of 161000 gives 100.
        R = R / (square * square);
        G = G / (square * square);
        B = B / (square * square);

        return new int[]{A, R, G, B};
    }
    /**
     * Stores tARGB as the next sample, counts matches, picks the best sample as pR901/pG901/pB901,
     * updates the views and then unlocks or, at the limit, locks scanning.
     */
    public void getScanResultMatches(){
        // Inclusive tolerance: a channel matches when it differs by at most 5.
        int zaz = 5; // дельта ( зазор) совпадения замера
        scanCount901++;

        textScanCount.setText(scanCount901 + " : ");

        // The arrays hold MAX_SCAN_COUNT + 1 slots, so a sample is stored only for counts 1 to
        // MAX_SCAN_COUNT.
        if(scanCount901<=MAX_SCAN_COUNT)
        {
            R901[scanCount901] = tARGB[1];  G901[scanCount901] = tARGB[2];  B901[scanCount901] = tARGB[3];
            String tStr= "Результаты: ";

            // сравниваем пробы между собой
            for (int i = 1; i <= scanCount901; i++) {

                if (scanCount901>1) {// если проб > 1


                    // Only earlier samples are compared with the new one, so the newest sample's
                    // own count starts at 0 and grows only as later samples match it.
                    if(i<scanCount901) {
                        if(R901[i] >= tARGB[1]-zaz && R901[i] <= tARGB[1]+zaz)
                        { if(G901[i]>=tARGB[2]-zaz && G901[i]<=tARGB[2]+zaz)
                            { if(B901[i]>=tARGB[3]-zaz && B901[i]<=tARGB[3]+zaz)
                                { M901[i]++; } } } }

                }
                tStr = tStr + "\n" + R901[i] + ", " + G901[i] + ", " + B901[i] + " : " + M901[i];
            }

            textScanResults.setText(tStr);  // печать списка

            //нахождение R G B с наибольшим колличеством совпадений
            int[] tR901 = new int[MAX_SCAN_COUNT + 1];
            int[] tG901 = new int[MAX_SCAN_COUNT + 1];
            int[] tB901 = new int[MAX_SCAN_COUNT + 1];
            int[] tM901 = new int[MAX_SCAN_COUNT + 1];

            // tM901[ms] adds to M901[ms] the counts of every other sample with exactly equal R, G,
            // B, e.g. three identical samples have M901 = 2, 1, 0 and each gets tM901 = 3.
            for (int ms = 1; ms <= scanCount901; ms++) {
                tR901[ms] = R901[ms]; tG901[ms] = G901[ms]; tB901[ms] = B901[ms]; tM901[ms] = M901[ms];
                for (int mm = 1; mm <= scanCount901; mm++) {
                    if (ms != mm) {
                        if (tR901[ms] == R901[mm]) { if (tG901[ms] == G901[mm]) {if((tB901[ms] == B901[mm])) { tM901[ms] = tM901[ms] + M901[mm]; } } }
                    }
                }
            }

            // Picks the first sample with the largest positive total; with one sample, or no
            // matches yet, tempI stays 0 and the earlier result is kept.
            int tempM = 0, tempI = 0;
            for (int i = 1; i <= scanCount901; i++) {

                if (tM901[i] > 0) {
                    if ((tM901[i] > tempM)) {tempM = tM901[i]; tempI = i; } }
            }

              // если найден в списке наибольший результат, то формируем показатель в RGB
              if(tempI>0) {

                  int i = tempI;
                  // e.g. samples (100,50,30), (102,51,29), (120,60,40) give M901 = 1, 0, 0, so
                  // sample 1 wins and the result is 100, 50, 30.
                  pR901 = tR901[i];  pG901 = tG901[i];  pB901 = tB901[i];
                  textScanResultTotal.setText("RGB: " + tR901[i] + ", " + tG901[i] + ", " + tB901[i] + "\n совпадений: " + tM901[i] );

                  imgBtnCamResultOk.setImageResource(R.drawable.ic_btn_circle_ok_on);
                  // getScanQuality uses only its second argument and scanCount901.
                  getScanQuality(tempI, tempM);

                  Bitmap squareColor;
                  squareColor = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
                  squareColor.eraseColor(Color.argb(255, R901[i], G901[i], B901[i]));
                  ColorResultView.setImageBitmap(squareColor);
              }
            is_clicable = true; // разрешаем нажимат на экран и запускать расчет
            imageIndicator.setImageResource(R.drawable.ic_cambar_wb_custom);
        }

        // At the limit scanning stays locked until onClickBtnCamReset, even though it was unlocked
        // just above.
        if(scanCount901>=MAX_SCAN_COUNT) {
            is_clicable = false; //запрешаем нажимат на экран и запускать расчет
            imageIndicator.setImageResource(R.drawable.ic_dlg_locker_locked);

            if (pR901 <= 0 && pG901 <= 0 && pB901 <= 0) { Toast.makeText(this, "Не удалось получить результат. Возможно образец требует дополнительной полировки или повреждён. ", Toast.LENGTH_LONG).show(); }
            else {      Toast.makeText(this, "Результат получен, зафиксируйте результат. ", Toast.LENGTH_LONG).show(); }
        }

    }

    /**
     * Grades the series by scans per best match count and writes the grade to textScanCount; later
     * rules override earlier ones.
     */
    public  void  getScanQuality(int numMatches, int maxMatches ){ // считаем качество

        // The caller passes maxMatches only when it is above 0, so this division has a nonzero
        // divisor.
        double res = (double) scanCount901/maxMatches;
        String str = "Сделайте замер...";

        // With 3 scans only a best count of 1 is graded; a count of 2 keeps "Сделайте замер...".
        if(scanCount901 == 3 && maxMatches == 1) {str = "Средний результат";}

        // e.g. 6 scans and a best count of 3 give 2.0, graded "Средний результат"; 4 scans and 3
        // give 1.33, graded "Хороший результат".
        if(scanCount901 >= 4) {
            if(res>=2.5) {str = "Плохой результат";}
            if(res<2.5  ) {str = "Средний результат";}
            if(res<1.5  ) {str = "Хороший результат";}
        }

        // e.g. three identical samples give a best count of 3, which equals the scan count and is
        // graded "Отличный результат".
        if(scanCount901>2) { if(maxMatches >= scanCount901) {str = "Отличный результат"; }  }

                                                               // если результат замеров равны
        textScanCount.setText(scanCount901 + " : " + str);

    }

    /**
     * Toggles between torch and flash ON and records the choice, which onPause stores.
     */
    public void onClickBtnCamLight(View view) {

        Camera.Parameters params = camera.getParameters();
        // Any mode other than ON, including the torch, switches to ON; only ON switches to the
        // torch.
        if (params.getFlashMode().compareTo(Camera.Parameters.FLASH_MODE_ON) == 0) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); flash_mode_torch = true;
            Toast.makeText(this, "Подсветка включена ", Toast.LENGTH_LONG).show();
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON); flash_mode_torch = false;
            Toast.makeText(this, "Подсветка отключена ", Toast.LENGTH_LONG).show();

        }
        camera.setParameters(params);
    }


    /**
     * Sizes the SurfaceView from the preview size and the display. fullScreen scales the preview
     * until it covers the whole display (and can exceed it); otherwise it scales the preview to
     * fit inside the display at the top left.
     */
    void setPreviewSize(boolean fullScreen) {
        Display display = getWindowManager().getDefaultDisplay();

        boolean widthIsMax = display.getWidth() > display.getHeight();

        Camera.Size size = camera.getParameters().getPreviewSize();

        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();

        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());

        // Preview sizes are landscape, so in portrait the width and height are swapped before
        // fitting.
        if (widthIsMax) {
            rectPreview.set(0, 0, size.width, size.height);
        } else {
            rectPreview.set(0, 0, size.height, size.width);
        }

        Matrix matrix = new Matrix();
        if (!fullScreen) {
            matrix.setRectToRect(rectPreview, rectDisplay, Matrix.ScaleToFit.START);
        } else {
            // Mapping the display into the preview and inverting gives the cover scale: a
            // 1080×1920 display and a 768×1024 preview give scale 1/0.533 = 1.875 and a 1440×1920
            // view, where the START branch gives 1080×1440.
            matrix.setRectToRect(rectDisplay, rectPreview, Matrix.ScaleToFit.START);
            matrix.invert(matrix);
        }
        matrix.mapRect(rectPreview);

        sv.getLayoutParams().height = (int) (rectPreview.bottom);
        sv.getLayoutParams().width = (int) (rectPreview.right);
    }

    /**
     * Rotates the preview so it appears upright for the current display rotation, using the
     * camera's mounting angle.
     */
    void setCameraDisplayOrientation(int cameraId) {
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // e.g. a back camera mounted at 90 on a display at rotation 0 gives (360 + 90) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = ((360 - degrees) + info.orientation);
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so its angle is subtracted; adding 360 keeps the value
            // positive before the modulo, e.g. mounting 270 at rotation 0 gives (90 + 360) % 360 =
            // 90.
            result = ((360 - degrees) - info.orientation);
            result += 360;
        }
        result = result % 360;
        camera.setDisplayOrientation(result);
    }


    /**
     * Ties the preview to the SurfaceView's life cycle; the preview starts only in surfaceChanged,
     * which the platform calls after surfaceCreated.
     */
    class HolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // The preview must be stopped before the display orientation is changed and restarted
            // afterwards.
            camera.stopPreview();

            setCameraDisplayOrientation(CAMERA_ID);

            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The camera is released in onPause, so nothing is done here.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * Starts a new series: clears samples, counts and result and unlocks scanning; scan_target and
     * the torch choice are kept.
     */
    public void onClickBtnCamReset(View view){

        is_clicable =true;
        scanCount901 = 0;
        pR901 = 0; pG901=0 ; pB901=0;
        // New arrays rather than clearing in place, so every count starts at zero.
        R901 = new int[MAX_SCAN_COUNT + 1];
        G901 = new int[MAX_SCAN_COUNT + 1];
        B901 = new int[MAX_SCAN_COUNT + 1];
        M901 = new int[MAX_SCAN_COUNT + 1];

        textScanResults.setText(R.string.camera_result_list);
        textScanResultTotal.setText("No Result");
        textScanCount.setText(scanCount901 + " : " );
        imageIndicator.setImageResource(R.drawable.ic_cambar_wb_custom);
        ColorResultView.setImageResource(R.drawable.nochip_100x100);
        imgBtnCamResultOk.setImageResource(R.drawable.ic_btn_circle_ok_off);


        Toast.makeText(this, "Задание обновлено", Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts the result only when one exists; leaving the screen triggers onPause, which stores
     * pR901/pG901/pB901 under the scan_target keys.
     */
    public void onClickBtnCamResultOk(View view){

        if (pR901 <= 0 && pG901 <= 0 && pB901 <= 0) {Toast.makeText(this, "Нет результата для фиксации", Toast.LENGTH_LONG).show();}
        else {

            // A front or flop target opens MainActivity, while a RAL calibration target returns to
            // the previous screen.
            if(scan_target==1 || scan_target==2) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

            if(scan_target>=11000) {onBackPressed();}
        }
    }
}
