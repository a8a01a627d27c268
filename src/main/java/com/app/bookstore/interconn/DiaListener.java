/*
 * Single-method callback interface; implementers supply the diaSure action.
 */
package com.app.bookstore.interconn;

public interface DiaListener {
    void diaSure();
}
