/*
 * Keeps image files in a fileslots folder under the app's files folder, each named by a random
 * UUID with a .jpg suffix. reserve creates the folder and registers the slot in a static map, so
 * getSlot finds it by id from anywhere. deleteAndUnreserve and clear remove both the map entries
 * and the files. Access to the map is synchronized on the map itself.
 */
package com.belsavik.mobilebenefits.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's store of captured images, receipts and ID documents: one file a slot, in the app's
 * files folder, held until it is deleted and unreserved.
 */
public class FileSlotManager {
    /**
     * Static, so slots reserved through one instance are visible to all. It lives only in memory,
     * so after a process restart getSlot returns null for earlier ids.
     */
    private static final Map<String, FileSlot> reservedSlots = new HashMap<>();

    private final File folder;

    private FileSlotManager(Context context) {
        folder = new File(context.getFilesDir(), "fileslots");
    }

    public static FileSlotManager forContext(Context context) {
        return new FileSlotManager(context);
    }

    public FileSlot reserve() {
        // The folder is created on demand. Reserving creates no file; the file appears only on
        // write.
        folder.mkdirs();
        FileSlot slot = new FileSlot(UUID.randomUUID().toString(), folder);
        synchronized (reservedSlots) {
            reservedSlots.put(slot.id, slot);
        }
        return slot;
    }

    public static FileSlot getSlot(String id) {
        synchronized (reservedSlots) {
            return reservedSlots.get(id);
        }
    }

    public static void deleteAndUnreserve(FileSlot slot) {
        synchronized (reservedSlots) {
            reservedSlots.remove(slot.id);
        }
        // The map entry is removed first, so getSlot stops returning the slot even before the file
        // is deleted outside the lock.
        slot.file.delete();
    }

    public static void clear() {
        synchronized (reservedSlots) {
            for (FileSlot slot : reservedSlots.values()) {
                slot.file.delete();
            }
            reservedSlots.clear();
        }
    }

    public static class FileSlot {
        public final String id;
        private final File file;

        FileSlot(String id, File folder) {
            this.id = id;
            this.file = new File(folder, id + ".jpg");
        }

        /**
         * REPLACE_EXISTING lets a slot be rewritten. read before any write throws because the file
         * does not exist yet.
         */
        public void write(InputStream data) throws IOException {
            Files.copy(data, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        public byte[] read() throws IOException {
            return Files.readAllBytes(file.toPath());
        }
    }
}
