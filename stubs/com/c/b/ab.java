/*
 * Stand-in for the response of an HTTP client library that can't be had: the status code of an
 * answer.
 */
package com.c.b;

public class ab {
    public final int code;

    public ab(int code) {
        this.code = code;
    }
}
