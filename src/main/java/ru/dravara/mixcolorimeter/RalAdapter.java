/*
 * Binds a list of Ral records to rows of the ral_item layout for an Android list view. getView
 * reuses or inflates a row, reads its record through getRal, and fills the chips and labels from
 * the record's string-encoded 90' and reference channels. When the 90' reading is not all zero, it
 * converts both readings to Lab through Calibration and applies the static correction factors held
 * in Calibration. It then converts the result back through MainActivity.convertLABtoRGB and shows
 * the corrected chip next to match distances. The colour code is stored as a tag on two row
 * controls, each keyed by that control's own id.
 */
package ru.dravara.mixcolorimeter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Item ids equal positions, and getCount and getItem read the list given to the constructor
 * directly.
 */
public class RalAdapter extends BaseAdapter {
    Context ctxRal;
    LayoutInflater lInflaterRal;
    ArrayList<Ral> objectsRal;

    /**
     * The inflater is obtained once here so getView does not look it up for each row.
     */
    RalAdapter(Context context, ArrayList<Ral> rals) {
        ctxRal = context;
        objectsRal = rals;
        lInflaterRal = (LayoutInflater) ctxRal
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objectsRal.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objectsRal.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the content it was last given, which is why both branches below
        // overwrite the chips and labels.
        View view = convertView;
        if (view == null) {
            view = lInflaterRal.inflate(R.layout.ral_item, parent, false);
        }

        Ral p = getRal(position);

        ImageView BtnCalibrClearRal90 = (ImageView) view.findViewById(R.id.BtnCalibrClearRal90);
        // The tag key is the view's own id, so code holding this view can read the row's colour
        // code back with getTag(R.id.BtnCalibrClearRal90).
        BtnCalibrClearRal90.setTag(R.id.BtnCalibrClearRal90, p.colorcode);

        // An all-zero 90' reading gets placeholder chips and bare labels. A channel string that is
        // not an integer makes parseInt throw NumberFormatException.
        if (Integer.parseInt(p.R90) == 0 && Integer.parseInt(p.G90) == 0 && Integer.parseInt(p.B90) == 0) {
            ((ImageView) view.findViewById(R.id.imgRalItemChip90)).setImageResource(R.drawable.nochip_100x100);
            ((ImageView) view.findViewById(R.id.imgRalItemChip45)).setImageResource(R.drawable.nochip_100x100);

            ((TextView) view.findViewById(R.id.ralRGB90)).setText("RGB 90':");
            ((TextView) view.findViewById(R.id.ralRGB45)).setText("");

            ((TextView) view.findViewById(R.id.ralLab90)).setText("Lab 90': ");
        } else {

            Bitmap tempBitmap1 = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            tempBitmap1.eraseColor(Color.argb(255, Integer.parseInt(p.R90), Integer.parseInt(p.G90), Integer.parseInt(p.B90)));
            ((ImageView) view.findViewById(R.id.imgRalItemChip90)).setImageBitmap(tempBitmap1);

            String str = "RGB 90': (" + p.R90 + ", " + p.G90 + ", " + p.B90 + ")";
            ((TextView) view.findViewById(R.id.ralRGB90)).setText(str);

            str = "RGB ET': (" + Integer.parseInt(p.etalonR45) + ", " + Integer.parseInt(p.etalonG45) + ", " + Integer.parseInt(p.etalonB45) + ")";
            ((TextView) view.findViewById(R.id.ralRGB45)).setText(str);

            //преобразуем RGB 90 в Lab 90 и расчитываем настраиваемые коэфициенты
            double[] tLab90 = Calibration.calibrationRGBtoLAB(Integer.parseInt(p.R90), Integer.parseInt(p.G90), Integer.parseInt(p.B90));
            // The Lab arrays are read at indices 1, 2 and 3 for L, a and b.
            double[] tLabET = Calibration.calibrationRGBtoLAB(Integer.parseInt(p.etalonR45), Integer.parseInt(p.etalonG45), Integer.parseInt(p.etalonB45));

            double razL;
            double razA;
            double razB;

            // These are reference-to-reading ratios. For a and b, 128 is added to both sides
            // first. For example, reference a = 10 and reading a = 0 give 138/128, about 1.078.
            razL = tLabET[1] / tLab90[1];
            razA = (128 + tLabET[2]) / (128 + tLab90[2]);
            razB = (128 + tLabET[3]) / (128 + tLab90[3]);

            //корректировка Lab по белому-черному образцу
            double labCorrectWhiteL = Calibration.labCorrectWhiteL;
            double labCorrectBlackL = Calibration.labCorrectL;

            // L is raised by labCorrectWhiteL percent of itself plus labCorrectBlackL percent of
            // its distance to 100. For example, L = 50, white = 10 and black = 4 give 50 + 5 + 2 =
            // 57.
            double tLab_L = tLab90[1] + (tLab90[1] * (labCorrectWhiteL / 100d)) + ((100 - tLab90[1]) * (labCorrectBlackL / 100d));
            // a and b are scaled in the +128 space and shifted back afterwards. With a factor of
            // 1.0, a = -20 becomes 108 * 1.0 - 128 = -20, which is unchanged.
            double tLab_a = (128 + tLab90[2]) * Calibration.labCorrectA;
            double tLab_b = (128 + tLab90[3]) * Calibration.labCorrectB;
            tLab_a = tLab_a - 128;
            tLab_b = tLab_b - 128;

            double[] tARGB = MainActivity.convertLABtoRGB(tLab_L, tLab_a, tLab_b);
            int[] tRGB = new int[4];

            // Slot 0 holds a fixed alpha. Slots 1 to 3 are truncated toward zero by the cast and
            // then clamped to 0..255 before being passed to Color.argb.
            tRGB[0] = 255;
            tRGB[1] = (int) tARGB[1];
            tRGB[2] = (int) tARGB[2];
            tRGB[3] = (int) tARGB[3];

            if (tRGB[1] < 0) tRGB[1] = 0;
            if (tRGB[1] > 255) tRGB[1] = 255;

            if (tRGB[2] < 0) tRGB[2] = 0;
            if (tRGB[2] > 255) tRGB[2] = 255;

            if (tRGB[3] < 0) tRGB[3] = 0;
            if (tRGB[3] > 255) tRGB[3] = 255;

            Bitmap tempBitmap2 = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            tempBitmap2.eraseColor(Color.argb(255, tRGB[1], tRGB[2], tRGB[3]));
            ((ImageView) view.findViewById(R.id.imgRalItemChip45)).setImageBitmap(tempBitmap2);

            // Euclidean Lab distance from the reference to the raw 90' reading. The next line
            // gives the same distance for the corrected values, so the two can be compared.
            double scanerDistance = Math.sqrt((tLabET[1] - tLab90[1]) * (tLabET[1] - tLab90[1]) + (tLabET[2] - tLab90[2]) * (tLabET[2] - tLab90[2]) + (tLabET[3] - tLab90[3]) * (tLabET[3] - tLab90[3]));
            double correctDistance = Math.sqrt((tLabET[1] - tLab_L) * (tLabET[1] - tLab_L) + (tLabET[2] - tLab_a) * (tLabET[2] - tLab_a) + (tLabET[3] - tLab_b) * (tLabET[3] - tLab_b));


            // Math.ceil(x * 10) / 10 rounds up to one decimal, so 2.31 shows as 2.4. The Lab
            // values use three decimals, and the a and b coefficients use two.
            str = "RGB корект: " + tRGB[1] + ", " + tRGB[2] + ", " + tRGB[3] + "\n" +
                    "Совпадение: " + Math.ceil(scanerDistance * 10d) / 10d + "\n" +
                    "Совпад. кор.: " + Math.ceil(correctDistance * 10d) / 10d + "\n" +
                    "Lab 90': " + Math.ceil(tLab90[1] * 1000d) / 1000d + ", " + Math.ceil(tLab90[2] * 1000d) / 1000d + ", " + Math.ceil(tLab90[3] * 1000d) / 1000d + "\n" +
                    "Lab ET': " + Math.ceil(tLabET[1] * 1000d) / 1000d + ", " + Math.ceil(tLabET[2] * 1000d) / 1000d + ", " + Math.ceil(tLabET[3] * 1000d) / 1000d + "\n" +
                    "Lab CR': " + Math.ceil(tLab_L * 1000d) / 1000d + ", " + Math.ceil(tLab_a * 1000d) / 1000d + ", " + Math.ceil(tLab_b * 1000d) / 1000d + "\n" +
                    "Lab коэф.: " + Math.ceil(razL * 1000d) / 1000d + ", " + Math.ceil(razA * 100d) / 100d + ", " + Math.ceil(razB * 100d) / 100d;
            ((TextView) view.findViewById(R.id.ralLab90)).setText(str);

        }

        // The reference strip is drawn only when at least one reference channel is above zero, and
        // cleared otherwise.
        if (Integer.parseInt(p.etalonR45) > 0 || Integer.parseInt(p.etalonG45) > 0 || Integer.parseInt(p.etalonB45) > 0) {
            // The reference strip is 40 by 10 pixels, shorter than the 40 by 40 chips.
            Bitmap tempBitmapET = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
            tempBitmapET.eraseColor(Color.argb(255, Integer.parseInt(p.etalonR45), Integer.parseInt(p.etalonG45), Integer.parseInt(p.etalonB45)));
            ((ImageView) view.findViewById(R.id.imgRalItemEtalon)).setImageBitmap(tempBitmapET);
        } else {
            ((ImageView) view.findViewById(R.id.imgRalItemEtalon)).setImageDrawable(null);
        }

        // The title is set only when it is non-null, while a null name clears the name label.
        if (p.title != null) ((TextView) view.findViewById(R.id.ralTitle)).setText(p.title);
        if (p.name != null) ((TextView) view.findViewById(R.id.ralColorName)).setText(p.name);
        else {
            ((TextView) view.findViewById(R.id.ralColorName)).setText("");
        }

        ImageButton btnRalItemEdit90 = (ImageButton) view.findViewById(R.id.btnRalItemEdit90);
        // This uses the same tag scheme as the clear control, keyed by the edit button's own id.
        btnRalItemEdit90.setTag(R.id.btnRalItemEdit90, p.colorcode);

        return view;
    }

    // цвет RAL по позиции
    Ral getRal(int position) {
        // The position must lie in 0..getCount()-1, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return ((Ral) getItem(position));
    }
}
