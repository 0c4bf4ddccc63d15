// Stand-in for Tencent Bugly's hot-fix (Tinker) service, which cannot be reached here: there are
// never patches to install.
package com.tencent.bugly.beta;

public class Beta {

    public static void installTinker() {
    }
}
