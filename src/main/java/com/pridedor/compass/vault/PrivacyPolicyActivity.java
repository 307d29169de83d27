/*
 * Shows the page named by the "url" extra in a WebView, under a toolbar titled with the privacy
 * policy text. onCreate binds the toolbar, turns on the WebView settings, installs a client and
 * loads the page, then records a screen-view event. The client keeps http and https links inside
 * the WebView and hands other schemes to a view intent. On a certificate error it cancels the load
 * and shows a dialog whose OK button closes the activity. The task is closed on pause unless
 * Utility.shouldStayOpen allows staying, and whenever the user leaves.
 */
package com.pridedor.compass.vault;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.pridedor.compass.vault.data.TrackerModel;
import com.pridedor.compass.vault.utils.AnalyticsTrackerManager;
import com.pridedor.compass.vault.utils.Utility;

import java.util.HashMap;

public class PrivacyPolicyActivity extends BaseActivity {
    Toolbar toolbar;
    TextView titleText;
    ImageView backButton;
    private WebView webView;

    /**
     * The client set in the second call is the one that handles errors and link clicks for the
     * page loaded at the end. Nothing loads when there is no intent.
     */
    private void loadPolicyPage() {
        if (getIntent() != null) {
            webView.setWebViewClient(new WebViewClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        // No toast is shown while the activity is finishing. Any exception from
                        // showing it is only printed.
                        if (!PrivacyPolicyActivity.this.isFinishing()) {
                            Toast.makeText(PrivacyPolicyActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                    // The load is cancelled first, so the page does not continue over the bad
                    // certificate, even when the activity is finishing and no dialog follows.
                    sslErrorHandler.cancel();
                    if (PrivacyPolicyActivity.this.isFinishing()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrivacyPolicyActivity.this, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    builder.setTitle(PrivacyPolicyActivity.this.getString(R.string.ic_ssl_error));
                    StringBuilder stringBuilder = new StringBuilder();
                    // The primary error code picks the message. Any other code gets the unknown-error
                    // text.
                    switch (sslError.getPrimaryError()) {
                        case SslError.SSL_NOTYETVALID:
                            stringBuilder.append(PrivacyPolicyActivity.this.getString(R.string.ic_ssl_expired));
                            break;
                        case SslError.SSL_EXPIRED:
                            stringBuilder.append(PrivacyPolicyActivity.this.getString(R.string.ic_ssl_not_yet_valid));
                            break;
                        case SslError.SSL_IDMISMATCH:
                            stringBuilder.append(PrivacyPolicyActivity.this.getString(R.string.ic_ssl_mismatch));
                            break;
                        case SslError.SSL_UNTRUSTED:
                            stringBuilder.append(PrivacyPolicyActivity.this.getString(R.string.ic_ssl_invalid));
                            break;
                        default:
                            stringBuilder.append(PrivacyPolicyActivity.this.getString(R.string.ic_ssl_unknown));
                            break;
                    }
                    builder.setMessage(stringBuilder.toString());
                    // The dialog's only button closes the activity, so the user leaves the screen
                    // rather than reaching the page.
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PrivacyPolicyActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Returning true in both paths means the WebView never loads the URL by
                    // itself. For example, a "mailto:" link becomes an ACTION_VIEW intent. If no
                    // app takes it, the exception is printed and the click does nothing.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        webView.loadUrl(url);
                        return true;
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        PrivacyPolicyActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {

                }
            });
            // The extra is loaded as given. SettingFragment passes a page bundled in the app's
            // assets.
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    /**
     * The toolbar's own title is cleared so only titleText shows the heading. The back image runs
     * the normal back handling.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.item_privacy_policy));

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

    }

    /**
     * Builds a "Screen" event named after this class with view=true. Constructing
     * AnalyticsTrackerManager with it is the only call made.
     */
    public void trackScreenView() {
        TrackerModel event = new TrackerModel();
        event.setEvent_category("Screen");
        event.setEvent_names(PrivacyPolicyActivity.class.getSimpleName());
        HashMap<String, String> properties = new HashMap<>();
        properties.put("view", "true");
        event.setEvent_properties(properties);
        new AnalyticsTrackerManager(this, event);
    }

    /**
     * Turns on JavaScript, zoom, DOM storage and database storage. onCreate calls this before
     * loadPolicyPage, so the settings are in place for the first page.
     */
    public void configureWebSettings() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar();

        // webView must be bound before configureWebSettings and loadPolicyPage, which both
        // dereference it.
        this.webView = (WebView) findViewById(R.id.webView);
        configureWebSettings();
        loadPolicyPage();
        trackScreenView();
    }

    @Override
    protected void onPause() {
        // Unless Utility.shouldStayOpen returns true, any pause finishes this activity and every
        // activity below it in the task.
        if (!Utility.shouldStayOpen(this)) {
            finishAffinity();
        }
        super.onPause();

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The task is closed whenever the user leaves, with no shouldStayOpen check. Launches
        // marked FLAG_ACTIVITY_NO_USER_ACTION do not raise this hint.
        finishAffinity();
    }
}
