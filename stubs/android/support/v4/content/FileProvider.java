/*
 * Stand-in for the support library's FileProvider, which Maven serves only as an AAR. Only the
 * call that AppUtils makes: the content URI under which the provider of that authority shares the
 * file.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uses the raw path, unlike FileProvider's configured root names.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
