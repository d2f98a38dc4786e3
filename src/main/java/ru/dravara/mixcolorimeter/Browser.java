package ru.dravara.mixcolorimeter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The paint shop page. MainActivity starts it with the search address of the found colour as the
 * intent's data; from the menu it comes with none and opens the shop's colorimeter page.
 */
public class Browser extends AppCompatActivity {

    public static final String SHOP_URL = "http://paintshop.example/colorimeter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webBrowser = (WebView) findViewById(R.id.webBrowser);
        // Links of the shop open here rather than in another browser.
        webBrowser.setWebViewClient(new WebViewClient());
        String adres = getIntent().getDataString();
        webBrowser.loadUrl(adres != null ? adres : SHOP_URL);
    }
}
