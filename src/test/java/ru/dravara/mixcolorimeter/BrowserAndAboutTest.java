/*
 * Robolectric tests for two small screens: the browser started without intent data must load the
 * shop's colorimeter page, and the about screen must show the program name and a version line
 * built from the manifest.
 */
package ru.dravara.mixcolorimeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserAndAboutTest {

    @Test
    public void browserFromTheMenuOpensTheShopPage() {
        // An activity built with no intent has no data string, the same case the menu produces.
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        assertEquals("http://paintshop.example/colorimeter",
                shadowOf((WebView) browser.findViewById(R.id.webBrowser)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheProgramNameAndVersion() {
        About about = Robolectric.buildActivity(About.class).setup().visible().get();
        Screens.viewWithText(about, "MixColorimeter");
        assertEquals("Версия 1.0", Screens.text(about, R.id.textAboutVersion));
    }
}
