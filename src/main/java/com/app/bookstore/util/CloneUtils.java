/*
 * Deep-copies a Serializable object graph by writing it to an in-memory byte stream and reading it
 * back as new objects.
 */
package com.app.bookstore.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CloneUtils {

    /**
     * A deep copy, made by serializing.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T cloneTo(T src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            // Every object reachable from src must itself be serializable; any failure, such as
            // NotSerializableException, is rethrown as a RuntimeException.
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
