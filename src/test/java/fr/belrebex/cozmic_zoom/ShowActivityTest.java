/*
 * Drives ShowActivity under Robolectric with intents that carry a media URI and a
 * ZoomView.PointInfo extra, and checks how images, videos and the info dialog are presented.
 * Images go through an HTML template into a WebView. Videos are copied into the cache and played
 * in a VideoView. The info menu opens a dialog whose links call a JavaScript interface named z,
 * which lists search engines. Toast texts are read back through ShadowToast.
 */
package fr.belrebex.cozmic_zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import fr.belrebex.cozmic_zoom.lite_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

    /**
     * Builds the activity through setup, so it is created, started and resumed before any
     * assertion runs. The URI serves both as the intent data and as the point's media field.
     */
    private static ShowActivity show(String media, int info, int credit) {
        ZoomView.PointInfo point = new ZoomView.PointInfo();
        point.infoRes = info;
        point.creditRes = credit;
        point.media = media;
        // The point travels in the extra named EXTRA_INFO, so PointInfo has to be Parcelable or
        // Serializable for putExtra to accept it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class)
                .setData(Uri.parse(media)).putExtra("EXTRA_INFO", point);
        return Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
    }

    @Test
    public void anImageShowsInTheWebViewThroughTheTemplate() {
        ShowActivity activity = show("file:///android_asset/media/sun.png", R.string.info_sun, R.string.credit_sun);
        WebView web = activity.findViewById(R.id.web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video).getVisibility());
        // The progress bar stays visible until the WebView reports that the page has finished.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // The base URL is the media file's folder, so the template can refer to the image by its
        // bare file name.
        assertEquals("file:///android_asset/media/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"sun.png\" style=\"width:100%\"/>"));
        // Finishing the page hides the progress bar and shows the credit string as a toast.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/media/");
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertEquals("Credit: Placeholder image", ShadowToast.getTextOfLatestToast());

        // A percent-encoded file name is decoded before it goes into the img tag, while the base
        // URL stays the folder.
        web = show("file:///android_asset/media/my%20sun.png", 0, 0).findViewById(R.id.web);
        assertEquals("file:///android_asset/media/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"my sun.png\""));
    }

    @Test
    public void aVideoPlaysFromItsResolvedUrl() {
        // The video is not played from its asset URI: it is copied into the cache directory as
        // media_ plus its file name, and the length check confirms that the whole file was
        // written.
        ShowActivity activity = show("file:///android_asset/media/orbit.mp4", 0, R.string.credit_solar_system);
        VideoView video = activity.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        File file = new File(shadowOf(video).getVideoPath());
        assertEquals(new File(activity.getCacheDir(), "media_orbit.mp4"), file);
        assertEquals(1424, file.length());
        // Simulating preparation hides the progress bar and starts playback; a null player is
        // enough here.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertTrue(video.isPlaying());
        // Errors show as a toast with the what and extra codes joined by a slash.
        shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
        assertEquals("Error: 1/-1004", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoDialogShowsTheTextAndItsLinksOfferSearchEngines() {
        ShowActivity activity = show("file:///android_asset/media/sun.png", R.string.info_sun, R.string.credit_sun);
        // The info menu item opens a dialog whose content view holds the WebView as its first
        // child.
        shadowOf(activity).clickMenuItem(R.id.info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Each braced name in the info text becomes a link that calls z.open with the name and a
        // number, and the credit line closes the text.
        assertTrue(html, html.startsWith("<html lang=\"en\">")
                && html.contains("The <a onclick=\"z.open('Sun',0)\">Sun</a> holds")
                && html.contains("<a onclick=\"z.open('Solar System',1)\">Solar System</a>.")
                && html.contains("Credit: Placeholder image</p>"));

        WebSearchHelper z = (WebSearchHelper) shadowOf(web).getJavascriptInterface("z");
        // The number passed to open selects the list: 1 gives two entries with Wikipedia second,
        // and 0 gives five. The same dialog and list view are reused, so the list read once
        // reflects the second call.
        z.open("Solar System", 1);
        // The looper is idled so any work open queued on the main thread has run before the dialog
        // is inspected.
        ShadowLooper.idleMainLooper();
        ListView list = z.dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Wikipedia", list.getAdapter().getItem(1).toString());
        z.open("Sun", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(5, list.getAdapter().getCount());
        // Picking an entry shows the feature_limited text as a toast.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.feature_limited), ShadowToast.getTextOfLatestToast());
        // The query is form-encoded, so the space becomes a plus.
        assertEquals("http://en.m.wikipedia.org/w/?search=Solar+System",
                z.buildSearchUrl("Solar System", WebSearchHelper.SearchEngine.Wikipedia));
    }

    @Test
    public void withoutAPointTheInfoDialogShowsTheStandardText() {
        // Without the EXTRA_INFO extra there is no point, yet the dialog still loads the standard
        // text and leaves out any credit line.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class)
                .setData(Uri.parse("file:///android_asset/media/sun.png"));
        ShowActivity activity = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.info);
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html lang=\"en\">") && !html.contains("Credit:"));
    }

    @Test
    public void infoLinksWithoutAClosingBraceKeepTheTextBeforeThem() {
        ShowActivity activity = show("file:///android_asset/media/sun.png", 0, 0);
        // formatInfoHtml fills the format with the language code and the text; with no braces, the
        // text passes through unchanged.
        assertEquals("[en] plain", WebSearchHelper.formatInfoHtml(activity, "[%s] %s", "plain"));
        // An opening brace without a closing brace stops the parsing: the text before it is kept
        // and the rest, here {B, is dropped.
        assertEquals("[en] see <a onclick=\"z.open('A',0)\">A</a> and ",
                WebSearchHelper.formatInfoHtml(activity, "[%s] %s", "see {A} and {B"));
    }
}
