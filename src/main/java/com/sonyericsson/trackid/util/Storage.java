package com.sonyericsson.trackid.util;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in files of the app's private files directory.
 */
public class Storage {

    private Storage() {
    }

    /**
     * Reads an object.
     *
     * @param fileName the file name.
     * @return the stored object, or null if there is none or it cannot be read.
     */
    public static synchronized Object getObject(String fileName) {
        Object object = null;
        File file = new File(AppContext.get().getFilesDir(), fileName);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                object = in.readObject();
            } catch (Exception e) {
                Log.w("Failed to read " + fileName + " " + e);
            }
        }
        return object;
    }

    /**
     * Writes an object, replacing what was stored under the name.
     *
     * @param object a serializable object.
     * @param fileName the file name.
     */
    public static synchronized void putObject(Object object, String fileName) {
        File file = new File(AppContext.get().getFilesDir(), fileName);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.w("Failed to write " + fileName + " " + e);
        }
    }
}
