/*
 * Turns one COS upload outcome into values another thread can read. On success it stores an access
 * URL, and on failure it stores an exception, each in a shared AtomicReference. Both callbacks
 * count the shared latch down after storing, so a thread waiting on that latch can then read
 * whichever reference was filled.
 */
package app.media.bridge;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Tencent COS upload callback that records the resulting access URL (or an error) and releases the latch. */
public final class CosUploadListener implements CosXmlResultListener {
    public final AtomicReference accessUrlRef;
    public final String host;
    public final CountDownLatch latch;
    public final String objectKey;
    public final AtomicReference error;

    public CosUploadListener(final AtomicReference accessUrlRef, final String host, final String objectKey, final CountDownLatch latch, final AtomicReference error) {
        this.accessUrlRef = accessUrlRef;
        this.host = host;
        this.objectKey = objectKey;
        this.latch = latch;
        this.error = error;
    }

    @Override
    public final void onFail(final CosXmlRequest request, final CosXmlClientException clientException, final CosXmlServiceException serviceException) {
        // The service exception's message wins, the client exception is consulted only when that
        // message is null, and a fixed text covers the case where neither gives a message.
        final String message = serviceException != null ? serviceException.getLocalizedMessage() : null;
        final String detail = message == null && clientException != null ? clientException.getLocalizedMessage() : message;
        // Storing before countDown matters: the latch's happens-before edge makes the stored value
        // visible to whoever returns from await.
        error.set(new IllegalStateException(detail != null ? detail : "COS upload failed"));
        latch.countDown();
    }

    @Override
    public final void onSuccess(final CosXmlRequest request, final CosXmlResult result) {
        final String accessUrl = result instanceof COSXMLUploadTask.COSXMLUploadTaskResult
                ? ((COSXMLUploadTask.COSXMLUploadTaskResult)result).accessUrl : null;
        // When the result is not an upload-task result, or its accessUrl is null, the URL is built
        // from the https scheme, the host and the object key joined by a slash.
        accessUrlRef.set(accessUrl != null ? accessUrl : "https://" + host + "/" + objectKey);
        latch.countDown();
    }
}
