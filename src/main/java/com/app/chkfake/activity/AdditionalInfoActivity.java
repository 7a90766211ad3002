/*
 * Shows a survey page in a WebView and reports the outcome to the calling activity through its
 * result code. The survey, success and failure URLs come from intent extras. When the WebView
 * starts loading the success URL, the activity finishes with RESULT_OK. On an SSL error, a
 * blocking dialog finishes it with code 111. Closing from the header sets no result, so the caller
 * gets the default RESULT_CANCELED. The layout and view setup come from the getLayoutId and
 * setupViews overrides of BaseActivity.
 */
package com.app.chkfake.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.traceology.delarue.R;

public class AdditionalInfoActivity extends BaseActivity {

    private WebView webView;
    private TextView headerCenterText;
    private ImageView closeButton;
    private String surveyUrl = null, successUrl = null, failureUrl = null;

    private void setupHeader() {
        headerCenterText = (TextView) findViewById(R.id.header_center_image);
        closeButton = (ImageView) findViewById(R.id.drawer_toggle);

        findViewById(R.id.image).setVisibility(View.GONE);
        headerCenterText.setVisibility(View.VISIBLE);
        headerCenterText.setText(getString(R.string.tell_us_more));
        closeButton.setImageResource(R.drawable.ic_back_white);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_additional_info;
    }

    @Override
    public void setupViews() {
        webView = (WebView) findViewById(R.id.web_view);

        setupHeader();

        // The three URLs are read only when "survey_url" is present; otherwise all of them stay
        // null.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("survey_url")) {
                surveyUrl = getIntent().getExtras().getString("survey_url");
                successUrl = getIntent().getExtras().getString("survey_success_url");
                failureUrl = getIntent().getExtras().getString("survey_failure_url");
            }
        }

        // JavaScript is turned on so the survey page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The whole URL must match, ignoring case only. A success URL with an extra query
                // string or trailing slash does not match, and a null successUrl never matches.
                if (url.equalsIgnoreCase(successUrl)) {
                    // Acting at page start finishes the activity before the success page renders.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page whose certificate failed instead of loading it
                // anyway.
                handler.cancel();
                showSslErrorDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(surveyUrl);
    }

    private void showSslErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdditionalInfoActivity.this);
        builder.setMessage("An ssl error occured.\nPlease submit your report without survey.");
        builder.setPositiveButton(getResources().getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Code 111 lets the caller tell an SSL abort apart from RESULT_OK and from the
                // default RESULT_CANCELED of a plain close.
                setResult(111);
                finish();
            }
        });

        // With cancel disabled, the dialog can only be left through OK, so code 111 is always set
        // before finishing.
        builder.setCancelable(false);
        builder.show();
    }
}
