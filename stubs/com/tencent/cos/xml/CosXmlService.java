/*
 * Stand-in for the COS SDK's service (stubs/, see README): no network; each bucket is a local
 * folder under the app's files directory.
 */
package com.tencent.cos.xml;

import android.content.Context;

import java.io.File;

public class CosXmlService {
    public final File root;
    public final String region;

    public CosXmlService(Context context, String region) {
        this.root = new File(context.getFilesDir(), "cos");
        this.region = region;
    }

    public File bucketDir(String bucket) {
        return new File(root, bucket);
    }
}
