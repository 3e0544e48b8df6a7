/*
 * Writes a throwable's stack trace, headed by the app version name, to a new timestamped text file
 * in the app log directory, then lets the previously installed handler finish the crash.
 * uncaughtException covers crashes, while logToFile lets other code record caught throwables. Both
 * go through the two writeToFile overloads: the first renders the trace to a string, the second
 * writes that string to disk. Write failures are only reported to Logcat.
 */
package de.quamerix.bcare;

import android.util.Log;

import de.quamerix.bcare.activities.constants.DataConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;

public class BCareExceptionHandler implements Thread.UncaughtExceptionHandler {

	// format for timestamp in filename
    private final static DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);


    // default handler
    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    // error logfile
    private final String logPath;

    /**
     * The handler is read here, before the application installs this instance as default, so the
     * handler captured is the prior one and not this object.
     */
    public BCareExceptionHandler() {
        // register default handler
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // set error logfile name and path
        logPath = DataConstants.APP_LOG_PATH;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // write stacktrace into log file
        BCareExceptionHandler.writeToFile(ex, logPath);

        // call default handler
        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }

    public static void logToFile(final Throwable pThrowable) {
        // Null throwables are ignored and never reach printStackTrace.
        if (pThrowable != null) {
            BCareExceptionHandler.writeToFile(pThrowable, DataConstants.APP_LOG_PATH);
        }
    }

    private static void writeToFile(final Throwable pThrowable, final String pPath){

        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        pThrowable.printStackTrace(printWriter);
        final String fullStackTrace = stringWriter.toString();
        printWriter.close();

        writeToFile("*********** Version:" + BuildConfig.VERSION_NAME + " ***********" + fullStackTrace, pPath);
    }

    private static void writeToFile(final String pStackTrace, final String pPath) {

        try {
            File parentDir = new File(pPath);

            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            // The name is the current date in full style and time in medium style, in the default
            // locale, so two errors within the same second get the same name.
            File file = new File(pPath + "/" + DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()) + "_ERROR_LOG.txt");

            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter opens without append, so a file with the same name is replaced rather
            // than extended.
            BufferedWriter buf = new BufferedWriter(new FileWriter(file));
            try {
                buf.write(pStackTrace);
                buf.flush();
            } finally {
                buf.close();
            }

        } catch (Exception pE) {
            Log.e("BCARE", "Couldn't write to logfile!", pE);
        }
    }
}
