/*
 * Two-method callback interface; implementers supply the immediately and stop actions.
 */
package com.app.bookstore.interconn;

public interface DlgUpdateListener {
    void immediately();

    void stop();
}
