package com.branoro.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the app's background jobs by tag; an unknown tag gets none.
 */
public class McJonCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        if (DataEraseJob.TAG.equals(tag)) {
            return new DataEraseJob();
        }
        return null;
    }
}
