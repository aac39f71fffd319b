/*
 * Turns exceptions into compressed reports. As the uncaught-exception handler, it logs the
 * throwable and writes the private log.gz report. It copies that report to the app's
 * external-storage directory, then passes the exception to the previous handler. Files are written
 * only while enabled is set, and appContext must be set too, because the private file is opened
 * through it. A report holds name=value lines, a blank line, then a stack trace or a logcat dump.
 */
package fr.belrebex.lib;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("WeakerAccess")
public class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Extra pairs supplied by the caller, copied to the front of every report's parameter list.
	 */
	public static final List<NameValuePair> reportParams =
			new ArrayList<>();

	public static boolean enabled;
	public static Context appContext;
	
	/**
	 * The handler in place when this one was made; it still gets the exception after the report.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler =
			Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		logException(e);
		if(defaultHandler != null)
			defaultHandler.uncaughtException(thread, e);
	}

	/**
	 * This always writes to the Android log, and saveReport adds a file only when enabled.
	 */
	public static void logException(Throwable e) {
		Log.e("AppLib", "", e);
		saveReport(e);
	}

	private static List<NameValuePair> buildReportParams(Throwable t) {
		final List<NameValuePair> params = new ArrayList<>();
		params.addAll(reportParams);
		params.add(new BasicNameValuePair("build_brand", Build.BRAND));
		params.add(new BasicNameValuePair("build_display", Build.DISPLAY));
		params.add(new BasicNameValuePair("build_manufacturer", Build.MANUFACTURER));
		params.add(new BasicNameValuePair("build_model", Build.MODEL));
		params.add(new BasicNameValuePair("build_version", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
		params.add(new BasicNameValuePair("licensee", ""));
		params.add(new BasicNameValuePair("store", Licensing.store.name()));
		// Free and total space on the data partition in bytes, as blocks times block size. For
		// example, 1000 available blocks of 4096 bytes gives 4096000.
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		final long blockSize = stat.getBlockSize();
		params.add(new BasicNameValuePair("memory_available",
				String.valueOf(stat.getAvailableBlocks() * blockSize)));
		params.add(new BasicNameValuePair("memory_total",
				String.valueOf(stat.getBlockCount() * blockSize)));
		if(t != null) {
			final StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			params.add(new BasicNameValuePair("stack_trace", trace.toString()));
		}
		// Without appContext, the package, preferences and version fields are left out.
		if(appContext != null) {
			params.add(new BasicNameValuePair("package_name", appContext.getPackageName()));
			params.add(new BasicNameValuePair("preferences",
					PreferenceManager.getDefaultSharedPreferences(appContext)
					.getAll().toString()));
			params.add(new BasicNameValuePair("version_name",
					AppUtils.getVersionName(appContext)));
			params.add(new BasicNameValuePair("version_code",
					String.valueOf(AppUtils.getVersionCode(appContext))));
		}
		return params;
	}

	private static void saveReport(Throwable t) {
		if(!enabled)
			return;
		// The report is written to private storage first. It is then copied to the app's directory
		// on external storage only when it was written and while that storage is mounted.
		final File stackTraceFile = writeLogFile(appContext, t);
		final String status = Environment.getExternalStorageState();
		if(stackTraceFile != null && Environment.MEDIA_MOUNTED.equals(status)) {
			try {
				final File dir = new File(
						Environment.getExternalStorageDirectory(),
						"/Android/data/" + appContext.getPackageName()
									+ "/files/");
				// A directory that is missing and cannot be created becomes an IOException
				// carrying its path. That exception is logged and skips the copy.
				if(!dir.exists() && !dir.mkdirs())
					throw new IOException(dir.getAbsolutePath());
				// Each copy overwrites the previous external log.gz.
				final File dest = new File(dir, "log.gz");
				final OutputStream out = new FileOutputStream(dest);
				Utils.copyStream(new FileInputStream(stackTraceFile), out);
				out.close();
			} catch(IOException e) {
				Log.e("AppLib", null, e);
			}
		}
	}

	public static void logError(String message) {
		Log.e("AppLib", message);
	}
	
	/**
	 * Produces a report with a logcat dump instead of a stack trace. It reuses log.gz, so it
	 * replaces a stored crash report, and returns null on failure.
	 */
	public static File getLogFile(Context context) {
		return writeLogFile(context, null);
	}

	/**
	 * Any exception, including one from a null context, is logged and turns into a null result.
	 */
	private static File writeLogFile(Context context, Throwable t) {
		try {
			final PrintWriter output = new PrintWriter(new OutputStreamWriter(
					new GZIPOutputStream(context.openFileOutput(
							"log.gz", Context.MODE_PRIVATE))));
			// The stack trace is printed after the blank line rather than passed here, so no
			// stack_trace pair appears.
			for(final NameValuePair p : buildReportParams(null))
				output.println(p.getName() + "=" + p.getValue());
			output.println();
			if(t == null) {
				// "logcat -d" dumps the current log and exits, so the read loop ends with the
				// dump.
				final Process p = Runtime.getRuntime().exec("logcat -d");
				final BufferedReader r = new BufferedReader(new InputStreamReader(
						p.getInputStream(), "UTF-8"), 2 * 1024);
				String line;
				while((line = r.readLine()) != null)
					output.println(line);
				r.close();
				p.destroy();
			} else
				t.printStackTrace(output);
			output.close();
			// openFileOutput writes into getFilesDir(), so this names the file just written.
			return new File(context.getFilesDir(), "log.gz");
		} catch(Exception e) {
			Log.e("AppLib", "", e);
			return null;
		}
	}
}
