/*
 * Feeds a ListView with rows built from a list of Product records, one row per list entry. getView
 * inflates the item layout or reuses a recycled row. It then fills two colour chips and the text
 * fields from the product's string fields, and tags the row's edit button with the product id. The
 * adapter reads the very list passed to its constructor, so callers change that list and notify
 * the adapter for rows to update.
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

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Product> objects;

    /**
     * Caches the layout inflater from the context so each getView call can inflate rows without
     * looking it up again.
     */
    BoxAdapter(Context context, ArrayList<Product> products) {
        ctx = context;
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the product, if the list is
        // reordered or shortened.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose views still show an earlier product; any
        // view not set below keeps that old content.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item, parent, false);
        }

        Product p = getProduct(position);

        // All channel strings must be decimal integers; null or other text makes parseInt throw. A
        // chip is drawn only if some channel is non-zero, because all zeros means not measured; a
        // reused row then gets the placeholder back.
        if (Integer.parseInt(p.R90) != 0 || Integer.parseInt(p.G90) != 0 || Integer.parseInt(p.B90) != 0) {
            // Example: R90 "200", G90 "10", B90 "0" gives a 50x50 opaque bitmap filled with that
            // single colour, shown in the 90 chip view.
            Bitmap bmp_front = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            bmp_front.eraseColor(Color.argb(255, Integer.parseInt(p.R90), Integer.parseInt(p.G90),
                    Integer.parseInt(p.B90)));
            ((ImageView) view.findViewById(R.id.imgItemChip90)).setImageBitmap(bmp_front);
        } else {
            ((ImageView) view.findViewById(R.id.imgItemChip90)).setImageResource(R.drawable.nochip_100x100);
        }


        // Same test and drawing for the 45 channel set, shown in the second chip view.
        if (Integer.parseInt(p.R45) != 0 || Integer.parseInt(p.G45) != 0 || Integer.parseInt(p.B45) != 0) {
            Bitmap bmp_back = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            bmp_back.eraseColor(Color.argb(255, Integer.parseInt(p.R45), Integer.parseInt(p.G45),
                    Integer.parseInt(p.B45)));
            ((ImageView) view.findViewById(R.id.imgItemChip45)).setImageBitmap(bmp_back);
        } else {
            ((ImageView) view.findViewById(R.id.imgItemChip45)).setImageResource(R.drawable.nochip_100x100);
        }


        // A null field leaves the current text untouched, so on a recycled row it keeps the
        // earlier product's value.
        if (p.strid != null) ((TextView) view.findViewById(R.id.itemID)).setText(p.strid);
        if (p.title != null) ((TextView) view.findViewById(R.id.tvTitle)).setText(p.title);
        if (p.manuf != null) ((TextView) view.findViewById(R.id.tvManuf)).setText(p.manuf);
        if (p.colorcode != null)
            ((TextView) view.findViewById(R.id.tvColorcode)).setText(p.colorcode);
        if (p.panel != null) ((TextView) view.findViewById(R.id.tvPanel)).setText(p.panel);
        // Only the text "1", in any letter case, counts as " Effect"; any other non-null value
        // shows " Solid", and null leaves the label unchanged.
        String t_text_solid = (p.effect != null && p.effect.equalsIgnoreCase("1")) ? " Effect" : " Solid";
        if (p.effect != null)
            ((TextView) view.findViewById(R.id.tvEffect)).setText(t_text_solid);
        // The raw strings are printed as given, e.g. "10", "20", "30" becomes RGB90': (10, 20,
        // 30).
        t_text_solid = "RGB90': (" + p.R90 + ", " + p.G90 + ", " + p.B90 + ")";
        ((TextView) view.findViewById(R.id.tvRGB90)).setText(t_text_solid);
        t_text_solid = "RGB45': (" + p.R45 + ", " + p.G45 + ", " + p.B45 + ")";
        ((TextView) view.findViewById(R.id.tvRGB45)).setText(t_text_solid);

        // присваиваем тэг кнопке
        ImageButton btnItemEdit = (ImageButton) view.findViewById(R.id.btnItemEdit);
        // Stores the product id string under the button's own id as key; a click handler reads it
        // back with getTag of that same key.
        btnItemEdit.setTag(R.id.btnItemEdit, p.strid);

        return view;
    }

    /**
     * Cast helper over getItem; the list is typed as Product, so the cast succeeds.
     */
    Product getProduct(int position) {
        return ((Product) getItem(position));
    }


}
