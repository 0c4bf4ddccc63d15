// Stand-in for gotev's Android upload service, which no registry serves: the settings the app gives
// it (its namespace and HTTP stack).
package net.gotev.uploadservice;

import net.gotev.uploadservice.okhttp.OkHttpStack;

public class UploadService {

    public static String NAMESPACE = "net.gotev";
    public static OkHttpStack HTTP_STACK;
}
