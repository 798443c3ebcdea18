package com.jalleza.gpsscatterplot;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton that writes the log records, one a line, to a file in the log directory. The first
 * record after a close opens a new file, named from the name, the data set name and the date-time.
 */
class FileLogger
{
    private static String dirErrorMsg = null;
    private static String createErrorMsg = null;
    private static String writeErrorMsg = null;
    private static String closeErrorMsg = null;

    private String name = null;
    private String dataSetName = null;
    private int maxDays = 0;

    private File logFile = null;
    private Writer writer = null;
    private int numLines = 0;
    private static FileLogger instance = null;

    static synchronized FileLogger getInstance()
    {
        if (instance == null) {
            instance = new FileLogger();
        }

        return instance;
    }

    /**
     * The log directory lies under the current screen's files, so the context is not kept.
     */
    static FileLogger getInstance(Context context)
    {
        return getInstance();
    }

    /**
     * The messages shown when the log directory, a new log file, a write or a close fails.
     */
    static void setText(String dirError, String createError, String writeError, String closeError)
    {
        dirErrorMsg = dirError;
        createErrorMsg = createError;
        writeErrorMsg = writeError;
        closeErrorMsg = closeError;
    }

    synchronized void setName(String name)
    {
        this.name = name;
    }

    synchronized void setDataSetName(String dataSetName)
    {
        this.dataSetName = dataSetName;
    }

    synchronized void setMaxDays(int maxDays)
    {
        this.maxDays = maxDays;
    }

    private File getLogDirFile()
    {
        return new File(AndroidUtils.getInstance().getActivity().getExternalFilesDir(null), "logs");
    }

    String getLogDir()
    {
        return getLogDirFile().getPath();
    }

    /**
     * Path of the open log file, or of the last one after a close; null before the first.
     */
    synchronized String getLogFile()
    {
        return (logFile == null) ? null : logFile.getPath();
    }

    synchronized int getNumLines()
    {
        return numLines;
    }

    synchronized void logData(String data, String fileExtension)
    {
        if (writer == null) {
            File dir = getLogDirFile();

            if (!dir.isDirectory() && !dir.mkdirs()) {
                AndroidUtils.getInstance().displayAlertMsg(dirErrorMsg, false);
                return;
            }

            String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            logFile = new File(dir, name + "_" + dataSetName + "_" + dateTime + "." + fileExtension);
            numLines = 0;

            try {
                writer = new FileWriter(logFile, true);
            }
            catch (IOException e) {
                AndroidUtils.getInstance().displayAlertMsg(createErrorMsg, false);
                return;
            }
        }

        try {
            writer.write(data + "\n");
            writer.flush();
            numLines++;
        }
        catch (IOException e) {
            AndroidUtils.getInstance().displayAlertMsg(writeErrorMsg, false);
        }
    }

    synchronized void closeFile()
    {
        if (writer != null) {
            try {
                writer.close();
            }
            catch (IOException e) {
                AndroidUtils.getInstance().displayAlertMsg(closeErrorMsg, false);
            }
            writer = null;
        }
    }

    /**
     * Deletes, at once, the files of the log directory (log files and their screenshots) last
     * changed more than maxDays days ago; the open log file stays.
     */
    synchronized void startRemovingLogFiles()
    {
        File[] files = getLogDirFile().listFiles();
        long oldest = System.currentTimeMillis() - (maxDays * 24L * 60L * 60L * 1000L);

        if (files != null) {
            for (File f : files) {
                if ((f.lastModified() < oldest) && !((writer != null) && f.equals(logFile))) {
                    f.delete();
                }
            }
        }
    }
}
