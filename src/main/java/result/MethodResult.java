/*
 * Reply channel taking either an error code with message or a success value.
 */
package result;

public interface MethodResult {
    void error(Object errorCode, String errorMessage);

    void success(Object result);
}
