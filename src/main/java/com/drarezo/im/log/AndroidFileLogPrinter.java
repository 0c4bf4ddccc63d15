package com.drarezo.im.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the IM log to a file of the day in the given folder.
 */
public class AndroidFileLogPrinter {

    public synchronized void print(File dir, String line) {
        Date now = new Date();
        dir.mkdirs();
        File file = new File(dir, "im_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + line + "\n");
        } catch (IOException ignored) {
            // the log is best effort
        }
    }
}
