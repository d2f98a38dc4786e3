/*
 * Holds one product record as strings for display: id and descriptive fields plus two sets of RGB
 * channels, 90 and 45, which the list rows parse as integers.
 */
package ru.dravara.mixcolorimeter;

// товар
public class Product {

    String strid;
    String title;
    String manuf;
    String colorcode;
    String panel;
    String variant;
    String effect;
    String grainsize;
    String R90, G90, B90;
    String R45, G45, B45;

    Product(int _id, String _title, String _manuf, String _colorcode, String _panel, String _variant, String _effect, String _grainsize
            , String _R90, String _G90, String _B90, String _R45, String _G45, String _B45) {
        // The numeric id is kept as text; the row shows it and tags it onto its edit button.
        strid = Integer.toString(_id);
        title = _title;
        manuf = _manuf;
        colorcode = _colorcode;
        panel = _panel;
        variant = _variant;
        effect = _effect;
        grainsize = _grainsize;
        R90 = _R90; G90 = _G90; B90 = _B90;
        R45 = _R45; G45 = _G45; B45 = _B45;
    }
}
