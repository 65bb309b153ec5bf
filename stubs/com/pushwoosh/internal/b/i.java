/*
 * Stand-in for the push library's request listener (the library is not served by any registry).
 */
package com.pushwoosh.internal.b;

public interface i {

    /** The request succeeded. */
    void a(h request);

    /** The request failed with this exception. */
    void a(Exception exception);
}
