/*
 * Supplies the Android facts the IM layer asks for: an MD5 hash of the app's first signing
 * certificate and the directory for received files. setContext must be called before either
 * method, since both read the context.
 */
package com.drarezo.im.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.imfile.utils.McFileMD5;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidManagerImpl implements AndroidManager {

    private volatile Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Override
    public String getSignature() {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first certificate is hashed.
            return McFileMD5.hex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String recFileDir() {
        File dir = new File(context.getFilesDir(), "im/rec");
        // The result is ignored because mkdirs returns false when the directory already exists;
        // the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
