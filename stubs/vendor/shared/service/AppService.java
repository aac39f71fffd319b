/*
 * Stand-in for the vendor's shared media service. Its resolveUrl turns a media URL into what
 * VideoView can play: a file:///android_asset/ URL becomes a copy of that asset in the app's
 * cache folder (VideoView can't read assets by path); any other URL is played as it is.
 */
package vendor.shared.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppService {
    private static final String ASSETS = "file:///android_asset/";

    private final Context context;

    public AppService(Context context) {
        this.context = context;
    }

    public String resolveUrl(String url) {
        if (!url.startsWith(ASSETS)) {
            return url;
        }
        String asset = url.substring(ASSETS.length());
        File file = new File(context.getCacheDir(), asset.replace('/', '_'));
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return url;
        }
        return file.getAbsolutePath();
    }
}
