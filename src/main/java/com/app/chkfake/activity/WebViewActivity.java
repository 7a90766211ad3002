/*
 * Shows a web page in a WebView with DOM storage and JavaScript enabled. The address comes from
 * the "url" extra, or failing that from the first path segment of the intent's data URI, whose
 * host becomes the title. The chrome client feeds load progress into a progress bar. On back, the
 * splash screen is started when this is the task's only activity, and the normal back handling
 * follows.
 */
package com.app.chkfake.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.traceology.delarue.R;

import java.util.List;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        titleText = (TextView) findViewById(R.id.title);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        Uri intentData = getIntent().getData();
        String url = getIntent().getStringExtra("url");
        // Without the extra, the first path segment of the data URI is loaded as the address; for
        // example, a path of /page/x loads "page".
        if (url == null) {
            url = intentData.getPathSegments().get(0);
        }
        // The title is set only when the activity was started with a data URI.
        if (intentData != null) {
            titleText.setText(intentData.getHost());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Load progress, from 0 to 100, drives the bar directly.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
    }

    // Opens the splash screen when this is the only activity left in the task
    void redirectToSplashIfLast() {
        try {
            final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for a single task, the most recent one, and inspects only index 0.
            final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(1);

            ActivityManager.RunningTaskInfo task = recentTasks.get(0);
            if (task.numActivities == 1 && task.topActivity.getClassName().equals(WebViewActivity.class.getName())) {
                recentTasks.clear();
                startActivity(new Intent(this, SplashActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The check runs before super, because super finishes this activity and would change the
        // task's activity count.
        redirectToSplashIfLast();
        super.onBackPressed();
    }
}
