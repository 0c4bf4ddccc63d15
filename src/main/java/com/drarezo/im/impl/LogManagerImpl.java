/*
 * Writes log lines only while dev is set: to MLog, and also through the file printer into dir when
 * a printer is configured. configure replaces all three settings together.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.log.AndroidFileLogPrinter;
import com.drarezo.log.MLog;

import java.io.File;

/** Logs to MLog and, when a printer was given, to the log files. */
public class LogManagerImpl implements LogManager {

    private volatile boolean dev;
    private AndroidFileLogPrinter printer;
    private File dir;

    public void configure(boolean dev, AndroidFileLogPrinter printer, File dir) {
        this.printer = printer;
        this.dir = dir;
        // dev is volatile and written last, so a thread that reads the new dev value also sees the
        // printer and dir written before it.
        this.dev = dev;
    }

    @Override
    public void log(String line) {
        if (dev) {
            MLog.d(line);
            if (printer != null) {
                printer.print(dir, line);
            }
        }
    }
}
