/*
 * Stand-in for the form parameters of an HTTP client library that can't be had; only the members
 * this app calls: a(name, value) adds a field, toString() is the form-urlencoded body.
 */
package com.c.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class t {
    private final StringBuilder body = new StringBuilder();

    public void a(String name, String value) {
        try {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return body.toString();
    }
}
