/* Stand-in for the COS SDK's client-side upload error (stubs/, see README). */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
