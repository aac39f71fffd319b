/*
 * Shows one media item whose URI arrives as the intent's data. A gif, jpg or png is wrapped in an
 * HTML template and shown in a WebView; anything else plays in a VideoView after ServiceHolder
 * resolves its URL. An optional ZoomView.PointInfo extra holds info and credit string resources.
 * These decide whether an info control appears, fill the info dialog's HTML, and give the credit
 * toast shown on each resume. The content loads again in every onResume, and the WebView is
 * blanked in onPause.
 */
package fr.belrebex.cozmic_zoom;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.AppUtils;
import fr.belrebex.lib.Utils;

public class ShowActivity extends Activity {

    /**
     * Borderless dialog that holds a single WebView, which onPrepareDialog fills with info HTML.
     * Touching outside the dialog cancels it.
     */
    private static class InfoDialog extends Dialog {

        private WebView webView;

        @SuppressWarnings("deprecation")
        public InfoDialog(Context context) {
            super(context, android.R.style.Theme_Dialog);

            requestWindowFeature(Window.FEATURE_NO_TITLE); 
            ColorDrawable backgroundColor = new ColorDrawable(0xFF000000);
            // An alpha of 256 * 0.5 is 128, so the black background is about half transparent.
            // Window dimming is turned off, so only this background darkens the content behind it.
            backgroundColor.setAlpha((int)(256 * .5f));
            getWindow().setBackgroundDrawable(backgroundColor);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setCanceledOnTouchOutside(true);

            webView = new WebView(context);
            setContentView(webView);
            WebSearchHelper.configure(webView);
        }

    }
    
    VideoView videoView;
    ProgressBar progressBar;
    private WebView webView;
    private ImageButton infoButton;
    private Uri uri;
    /**
     * Null when the intent has no extras or no EXTRA_INFO. A resource id of 0 in infoRes or
     * creditRes means that part is absent.
     */
    private ZoomView.PointInfo info;

    /**
     * Returns without loading anything when the URI has no scheme. The extension check ignores
     * case, so "a.JPG" is shown as an image. A missing extension, or "jpeg", falls through to
     * video playback.
     */
    private void loadContent(Uri pUri) {
        if (pUri.getScheme() == null) {
            return;
        }
        String fileExtension = getFileExtension(pUri);
        if ("gif".equalsIgnoreCase(fileExtension) ||
                "jpg".equalsIgnoreCase(fileExtension) ||
                "png".equalsIgnoreCase(fileExtension)) {
            showImage(pUri);
        }
        else {
            playVideo(pUri);
        }
    }

    /**
     * The progress bar is shown here; this method does not hide it again.
     */
    private void playVideo(Uri pUri) {
        showOnly(videoView);
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVideoPath(ServiceHolder.getInstance(this).resolveUrl(pUri.toString()));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. Before Honeycomb the screen
        // becomes fullscreen with no title. From Honeycomb on, a transparent action bar overlays
        // the content instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	requestWindowFeature(Window.FEATURE_NO_TITLE); 
            getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(0));
            actionBar.setDisplayShowHomeEnabled(false);
        }
        setContentView(R.layout.show_layout);
        videoView = (VideoView) findViewById(R.id.video);
        webView = (WebView) findViewById(R.id.web);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        infoButton = (ImageButton) findViewById(R.id.button_info);
        uri = getIntent().getData();
        Bundle extras = getIntent().getExtras();
        info = extras == null ? null : (ZoomView.PointInfo) extras.getSerializable("EXTRA_INFO");
        // The info control exists only when info is present with at least one non-zero resource.
        // Before Honeycomb it is the on-screen button. From Honeycomb on, the button is removed
        // and the action bar's info menu item takes its place, with the whole bar hidden when
        // there is nothing to show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            infoButton.setVisibility(info == null || (info.infoRes == 0 && info.creditRes == 0) ? View.INVISIBLE : View.VISIBLE);
        }
        else {
            infoButton.setVisibility(View.GONE);
            if (info == null || (info.infoRes == 0 && info.creditRes == 0)) {
                getActionBar().hide();
            }
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new PreparedListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        // The info listener is only set on API 17 and later, where VideoView offers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new InfoListener(this));
        }
        videoView.setOnErrorListener(new ErrorListener(this));
        webView.setBackgroundColor(0xFF000000);
        webView.getSettings().setJavaScriptEnabled(true);
        AppUtils.setPluginsEnabled(webView.getSettings(), true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageWebViewClient(this));
        
        infoButton.setOnClickListener(new ShowDialogListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 1:
            // Dialog id 1 is the info dialog, used by both the menu item and the info button.
            return new InfoDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.info:
            showDialog(1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        webView.loadUrl("about:blank");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Without info (no extra), the dialog shows the standard text alone.
        switch (id) {
        case 1:
            try {
                String standardText = Utils.readText(getResources().openRawResource(R.raw.info), "UTF-8");
                StringBuilder extraText = new StringBuilder();
                if (info != null && info.infoRes != 0) {
                    extraText.append(getString(info.infoRes));
                }
                if (info != null && info.creditRes != 0) {
                    extraText.append("<p>");
                    extraText.append("<img src='info/img/view_slideshow.png' align='left'>");
                    extraText.append("Credit: ");
                    extraText.append(getString(info.creditRes));
                    extraText.append("</p>");
                }
                String html = WebSearchHelper.formatInfoHtml(this, standardText, extraText.toString());
                ((InfoDialog)dialog).webView.loadDataWithBaseURL("file:///android_asset/", html,
                        "text/html", "UTF-8", null);
                Display d = getWindow().getWindowManager().getDefaultDisplay();
                // The dialog is half the display wide and three quarters of it high. For example,
                // an 800x480 display gives a 400x360 dialog.
                dialog.getWindow().setLayout(d.getWidth() / 2, d.getHeight() * 3 / 4);
            }
            catch (Exception e) {
                // Any failure, such as a missing raw resource, is rethrown unchecked, which stops
                // the activity.
                throw new RuntimeException(e);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content loads on every resume, so it is reloaded after onPause has blanked the WebView.
        loadContent(uri);
        if (info != null && info.creditRes != 0) {
            showCreditToast(info.creditRes);
        }
    }

    private void showCreditToast(int credit) {
        // Html.fromHtml removes the markup, so the toast shows the credit as plain text.
        Toast toast = Toast.makeText(this, "Credit: " + Html.fromHtml(getString(credit)).toString(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        TextView textView = (TextView)toast.getView().findViewById(android.R.id.message);
        // The toast has a transparent background and grey text with alpha 0x99, about 60 percent
        // opaque.
        toast.getView().setBackgroundColor(0x00000000);
        textView.setTextColor(0x99CCCCCC);
        toast.show();
    }

    private void showImage(Uri pUri) {
        showOnly(webView);
        progressBar.setVisibility(View.VISIBLE);
        String fileName = pUri.getLastPathSegment();
        // The file name is passed as the format argument of the HTML template string resource.
        String html = getString(R.string.html_image_template, fileName);
        // The base URL is everything before the last segment, so relative references in the
        // template resolve beside the image. Example: ".../img/m31.png" gives base ".../img/".
        // The segment is decoded, so it is cut from the decoded path and the base encoded again.
        String baseUrl = pUri.buildUpon().path(pUri.getPath().substring(0, pUri.getPath().lastIndexOf(fileName)))
                .build().toString();
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Returns the text after the last dot of the last path segment: "m31.tar.gz" gives "gz" and
     * "a." gives "". It returns null when there is no segment or no dot.
     */
    private String getFileExtension(Uri pUri) {
        String lastPathSegment = pUri.getLastPathSegment();
        if (lastPathSegment == null) {
            return null;
        }
        int i = lastPathSegment.lastIndexOf('.');
        if (i == -1) {
            return null;
        }
        return lastPathSegment.substring(i + 1);
    }

    /**
     * Only videoView and webView are switched. Passing any other view hides both. The progress bar
     * is left as it is.
     */
    private void showOnly(View pView) {
        View[] views = {videoView, webView};
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(views[i] == pView ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
