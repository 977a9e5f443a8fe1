/* Stand-in for the COS SDK's transfer manager (stubs/, see README). */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.CosXmlRequest;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service) {
        this.service = service;
    }

    /**
     * uploadId is ignored, whereas the SDK uses it to resume a multipart upload.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service.bucketDir(bucket), new CosXmlRequest(bucket, cosPath, srcPath));
    }
}
