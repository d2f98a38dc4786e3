/*
 * Shows the about screen: a toolbar with an Up arrow, and a line built from a label and the
 * version name the package manager holds for this package.
 */
package ru.dravara.mixcolorimeter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * The program's name and its version from the manifest.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textAboutVersion = (TextView) findViewById(R.id.textAboutVersion);
        try {
            textAboutVersion.setText("Версия " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the line is left empty rather than showing a label with
            // no number.
            textAboutVersion.setText("");
        }
    }
}
