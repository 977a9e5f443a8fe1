/* Stand-in for the COS SDK's server-side upload error (stubs/, see README). */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
