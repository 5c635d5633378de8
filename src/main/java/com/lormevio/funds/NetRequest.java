/*
 * Defines the callbacks that HttpClient calls on the main thread: first success or error, then
 * always end.
 */
package com.lormevio.funds;

import com.c.b.aa;
import com.c.b.ab;

/**
 * What a request hands back: the answer's text, or the error; then end.
 */
public interface NetRequest {

    interface NetCallback {
        void success(String url, Object rsp, ab response);

        void error(String url, aa error);

        void end(String url);
    }
}
