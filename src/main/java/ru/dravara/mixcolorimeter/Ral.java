/*
 * Holds one row of the calibration list as strings: code, title and name, measured RGB for 90 and
 * 45, and three etalon channels.
 */
package ru.dravara.mixcolorimeter;

public class Ral {
    String title;
    String name;
    String colorcode;

    String R90, G90, B90;
    String R45, G45, B45;
    String etalonR45, etalonG45, etalonB45;

    Ral(int _colorcode, String _title, String _name , String _R90, String _G90, String _B90, String _R45, String _G45, String _B45
            ,String _etR45, String _etG45, String _etB45) {
        colorcode = Integer.toString(_colorcode);
        title = _title;
        name = _name;
        R90 = _R90; G90 = _G90; B90 = _B90;
        R45 = _R45; G45 = _G45; B45 = _B45;
        etalonR45 = _etR45; etalonG45 = _etG45; etalonB45 = _etB45;
    }
}
