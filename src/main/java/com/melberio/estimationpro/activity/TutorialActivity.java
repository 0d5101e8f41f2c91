/*
 * Shows the tutorial page in a WebView inside MainActivity's content frame, with JavaScript
 * enabled, every link followed inside that view, and the action bar titled for the tutorials.
 */
package com.melberio.estimationpro.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melberio.estimationpro.R;

public class TutorialActivity extends MainActivity {
    private WebView tutorialWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the contentFrame inherited from MainActivity.
        getLayoutInflater().inflate(R.layout.activity_tutorial, contentFrame);
        tutorialWebView = (WebView)findViewById(R.id.tutorial_webview);

        WebSettings settings = tutorialWebView.getSettings();
        // Enabled before the first load so the page's scripts run from the start.
        settings.setJavaScriptEnabled(true);
// Force links and redirects to open in the WebView instead of in a browser
        tutorialWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                // Returning true after calling loadUrl stops the WebView from handling the link
                // itself, so the link is loaded only once.
                return true;
            }
        });
        tutorialWebView.loadUrl("https://tutorials.example/invoice-tutorials.html");

        getSupportActionBar().setTitle("Video Tutorials");
    }

    @Override
    public boolean onClose() {
        return false;
    }
}
