/* Stand-in for OkGo's HttpException: the server answered with a code other than 2xx. */
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public final int code;

    public HttpException(int code, String message) {
        super("network error! http response code is " + code + " or message is " + message);
        this.code = code;
    }
}
