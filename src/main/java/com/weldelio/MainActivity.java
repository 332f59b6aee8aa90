package com.weldelio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the brand's web page. A notification hands it the page to open in the "url" extra; without
 * one it opens webUrl. With no network it opens Notnetwork instead and finishes.
 */
public class MainActivity extends AppCompatActivity
{

    public static String webUrl = "https://www.weldelio.com/";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!isNetworkAvailable())
        {
            startActivity(new Intent(this, Notnetwork.class));
            finish();
            return;
        }

        String url = getIntent().getStringExtra("url");
        if (url == null)
        {
            url = webUrl;
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(url);
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
