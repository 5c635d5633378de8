/*
 * Stand-in for the exception of an HTTP client library that can't be had: a request that failed
 * or was answered with an HTTP error.
 */
package com.c.b;

public class aa extends Exception {
    public aa(String message) {
        super(message);
    }
}
