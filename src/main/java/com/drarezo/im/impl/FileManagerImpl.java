package com.drarezo.im.impl;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.imfile.utils.McFileMD5;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileManagerImpl implements FileManager {

    @Override
    public String md5(String path) {
        return McFileMD5.getFileMD5(path);
    }

    @Override
    public void clearFileCache() {
        try {
            FileUtils.cleanDirectory(new File(AndroidManager.get().recFileDir()));
        } catch (IOException | IllegalArgumentException e) {
            Listeners.report(e);
        }
    }
}
