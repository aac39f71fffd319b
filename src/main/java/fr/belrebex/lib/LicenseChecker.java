/*
 * Gates an activity behind a license key that a remote server verifies. checkLicense first trusts
 * a cached server reply, kept in the app's private files, for 48 hours if the reply names this
 * device and says OK. Otherwise it re-verifies the cached key or asks the user for one.
 * KeyVerifyTask sends the key encrypted with the embedded RSA public key, and parseResponse
 * decrypts replies with that same key, so both directions depend on one key pair. A good reply is
 * saved and the callback runs. Any failure shows a non-cancelable dialog whose OK finishes the
 * activity.
 */
package fr.belrebex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseChecker {
    private static final String tag = LicenseChecker.class.getSimpleName();

    /**
     * Loaded once during class initialization; a failure in loadPublicKey is wrapped in
     * ExceptionInInitializerError, and the class is unusable after that.
     */
    private static final PublicKey publicKey = loadPublicKey();

    private static PublicKey loadPublicKey() {
        try {
            // Base64 text of an X.509 SubjectPublicKeyInfo RSA public key; it both encrypts
            // outgoing requests and decrypts incoming replies.
            String keyStr = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoWmc7sr3NYjTOscPi84N4McEHzXyjf2a+lxvea4qPtoRAsKDnZ0/O7mfYpQz4ey6CzWqltfuf+HsLQbg3ZJ+q7lwuJgHgy+4PV5HW4oQZOGE6KsKEEAIQIWSz31nAm/QUBgWo2cQZ9J9GjIeuZiO/9s+AiByg3j6wr8TK/0BIWhWuQw97Bqa+vvCfmntdLAZ9tAynMO49HxgNtJgzFcnJrhYCHyIgIq0BWw7Ct2cknB7TQJWpcz7Gc/muYiB1M+iA9UYi48wZhlqWKZbYqgwbe6wEKYakEwjIGTLHOb04F7K9DNMLk9TfmdzN+piQf8463XxvwPI49Yj7T/rZHtxoQIDAQAB";
            KeyFactory kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(keyStr, 0));
            return kf.generatePublic(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Non-cancelable, so the back key cannot dismiss it and OK, which finishes the activity, is
     * the only way out; package-private so LicenseKeyClickListener can reuse it.
     */
    static AlertDialog createErrorDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(StringIds.error);
        builder.setMessage(message);
        builder.setPositiveButton(StringIds.ok,
                new FinishOnClickListener(activity));

        return builder.create();
    }

    public interface LicenseCallback {
        void onComplete();
    }

    /**
     * Synchronized on the class, which serializes only this cache check and not the asynchronous
     * verification it may start.
     */
    public static synchronized void checkLicense(Activity activity, LicenseCallback callback) {
        String key = null;

        if ((new File(activity.getFilesDir(), "licensing_response")).exists()) {
            try {
                JSONObject savedMessage = parseResponse(Utils.readText(
                        activity.openFileInput("licensing_response"), null));
                // The server stamps time in seconds, so it is scaled to milliseconds to compare
                // with currentTimeMillis.
                long responseTime = savedMessage.getLong("time") * 1000L;
                String responseDeviceId = savedMessage.getString("device");
                String responseResult = savedMessage.getString("result");
                key = savedMessage.getString("key");
                // 172800000 ms is 48 hours: a reply stamped at t seconds is trusted until t*1000 +
                // 172800000; if 47 hours have passed, timeLeft is 3600000.
                long timeLeft = responseTime + 172800000L -
                        System.currentTimeMillis();

                // All three must hold: not expired, same device hash in hex, and result OK. On any
                // other outcome key keeps the cached value, so the key is re-verified without
                // prompting.
                if (timeLeft > 0 && responseDeviceId.equals(Long.toHexString(
                                AppUtils.getDeviceHash(activity))) &&
                        "OK".equals(responseResult)) {
                    Log.i(tag, String.valueOf(timeLeft / 1000L));
                    // This path starts no task and shows no dialog, and the callback is not
                    // invoked here.
                    return;
                }
            } catch (Exception ex) {
                // Any read or parse failure, including a cached reply that lacks one of these
                // fields, is rethrown unchecked instead of falling back to the key prompt.
                throw new RuntimeException(ex);
            }
        }

        // key is non-null only when a cached reply was read but was stale, from another device or
        // not OK.
        if (key != null) {
            new LicenseChecker.KeyVerifyTask(activity, key,
                    callback).execute();
        } else {
            createKeyEntryDialog(activity, callback).
                    show();
        }
    }

    /**
     * Does the network round trip off the main thread and handles the reply back on it; error
     * carries any exception from doInBackground to onPostExecute, because doInBackground can only
     * return a String.
     */
    static class KeyVerifyTask extends AsyncTask<Void, Void, String> {
        private Activity activity;
        private String key;
        private LicenseCallback callback;
        private Exception error;

        KeyVerifyTask(Activity activity, String key, LicenseCallback callback) {
            this.activity = activity;
            this.key = key;
            this.callback = callback;
            // The cached reply is deleted up front, so a failed verification leaves no cache and
            // the next checkLicense prompts for a key instead of retrying this one.
            activity.deleteFile("licensing_response");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // Both the connect timeout and the read timeout are 30 seconds.
                int timeout = 30000;
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, timeout);
                HttpConnectionParams.setSoTimeout(params, timeout);

                HttpClient client = new DefaultHttpClient(params);
                HttpPost post = new HttpPost("http://vendor.example/key/verify.php");

                // Values go in without JSON escaping, so the key and app label must not contain
                // quotes or backslashes; Locale.ENGLISH keeps %d in ASCII digits.
                String requestStr = String.format(Locale.ENGLISH,
                        "{\"v\":%d,\"key\":\"%s\",\"app\":\"%s\",\"device\":\"%s\"}",
                        1, key, AppUtils.getAppLabel(activity),
                        Long.toHexString(
                                AppUtils.getDeviceHash(activity)));

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // Mode 1 is ENCRYPT_MODE; with PKCS#1 v1.5 padding the whole request must fit in
                // one block of at most the modulus length minus 11 bytes.
                cipher.init(1, publicKey);
                String requestData = Base64.encodeToString(cipher.doFinal(requestStr.getBytes()), 0);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("data", requestData));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);

                // Only the first line of the body is kept, since the reply is read as a single
                // Base64 line.
                return new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 256).readLine();
            } catch (Exception e) {
                CrashReporter.logException(e);
                // The exception is kept for onPostExecute, and null is returned.
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String errorMessage = null;
            try {
                if (error != null) {
                    // Rethrown so the catch below turns it into a message; an IOException from the
                    // network becomes the no-internet string.
                    throw error;
                }

                // A reply that fails to decrypt comes back as an object with an error field and is
                // handled like an error sent by the server.
                JSONObject response = parseResponse(result);
                if (response.has("error")) {
                    errorMessage = response.getString("error");
                    return;
                }

                String responseResult = response.getString("result");
                long responseTime = response.getLong("time") * 1000;
                Log.i(tag, responseResult);

                if ("OK".equals(responseResult)) {
                    // 900000 ms is 15 minutes: a reply stamped at 1000 s is accepted only until
                    // 1900000 ms, so the device clock must be within 15 minutes after the server's
                    // stamp.
                    if (System.currentTimeMillis() > responseTime + 900000L) {
                        errorMessage = "EXPIRY";
                        return;
                    }

                    // When the activity is finishing the reply is not saved, but errorMessage
                    // stays null, so the callback still runs.
                    if (!activity.isFinishing()) {
                        PrintStream out = new PrintStream(activity.openFileOutput("licensing_response",
                                0));
                        // Stores the raw encrypted line, which is exactly the text checkLicense
                        // later reads and decrypts.
                        out.print(result);
                        out.close();
                    }
                } else {
                    errorMessage = describeResult(activity, responseResult);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
                errorMessage = (e instanceof IOException) ? activity.getString(
                        StringIds.error_internet_not_available) :
                        (e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
            } finally {
                // While the activity is finishing no dialog is shown, and the callback runs even
                // if an error message is set.
                if (errorMessage != null && !activity.isFinishing()) {
                    createErrorDialog(activity, errorMessage).show();
                } else {
                    callback.onComplete();
                }
            }
        }
    }

    /**
     * Prompts for a key of at most 12 characters; OK hands it to LicenseKeyClickListener, and the
     * dialog cannot be cancelled.
     */
    private static AlertDialog createKeyEntryDialog(Activity activity, LicenseCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(StringIds.license);
        builder.setMessage(StringIds.license_enter_key);

        EditText keyField = new EditText(activity);
        // The 12-character cap matches the exact-length check in LicenseKeyClickListener.
        keyField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // CAP_CHARACTERS only asks the keyboard for capitals; it does not convert text that is
        // typed or pasted.
        keyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        builder.setView(keyField);
        builder.setPositiveButton(StringIds.ok,
                new LicenseKeyClickListener(keyField, activity, callback));

        return builder.create();
    }

    /**
     * Mode 2 is DECRYPT_MODE with the public key. Any failure, such as null or malformed Base64,
     * is logged and returned as {"error": exception text}, so callers check for an error field
     * instead of catching; null is returned only if building that object fails.
     */
    private static JSONObject parseResponse(String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(2, publicKey);
            String resultJson = new String(cipher.doFinal(Base64.decode(data, 0)));
            return new JSONObject(resultJson);
        } catch (Exception e) {
            CrashReporter.logException(e);
            try {
                return (new JSONObject()).put("error", e.toString());
            } catch (JSONException e2) {
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    /**
     * Maps the three known server result codes to localized text; any other code becomes the error
     * title, a colon and the raw code.
     */
    static String describeResult(Context context, String result) {
        if ("DEVICE_CHANGE".equals(result))
            return context.getString(StringIds.license_result_device_change);
        if ("DEVICE_LIMIT".equals(result))
            return context.getString(StringIds.license_result_device_limit);
        if ("NOT_FOUND".equals(result))
            return context.getString(StringIds.license_result_not_found);
        return context.getString(StringIds.error) + ": " + result;
    }
}
