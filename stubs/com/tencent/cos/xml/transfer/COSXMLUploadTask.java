/*
 * Stand-in for the COS SDK's upload task (stubs/, see README): copies the file into the local
 * bucket folder on its own thread, then calls the listener back.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String accessUrl;
    }

    private final File bucketDir;
    private final CosXmlRequest request;

    COSXMLUploadTask(File bucketDir, CosXmlRequest request) {
        this.bucketDir = bucketDir;
        this.request = request;
    }

    /**
     * In the SDK, upload() starts the transfer; here, setting the listener starts the copy. If the
     * listener is never set, nothing uploads, and setting it twice copies twice.
     */
    public void setCosXmlResultListener(CosXmlResultListener listener) {
        new Thread(() -> {
            File target = new File(bucketDir, request.cosPath);
            try {
                target.getParentFile().mkdirs();
                Files.copy(new File(request.srcPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                listener.onFail(request, new CosXmlClientException("Upload failed: " + e), null);
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.accessUrl = target.toURI().toString();
            listener.onSuccess(request, result);
        }).start();
    }
}
