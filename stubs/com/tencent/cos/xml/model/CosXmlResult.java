/* Stand-in for the COS SDK's result base type (stubs/, see README). */
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
