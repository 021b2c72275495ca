package com.belsavik.mobilebenefits.util;

import java.util.List;

/**
 * Writes file slots as the comma-separated list of their ids; no slots give an empty text.
 */
public class ReceiptSlotMapper {
    public static String fromFileSlots(List<FileSlotManager.FileSlot> fileSlots) {
        StringBuilder ids = new StringBuilder();
        if (fileSlots != null) {
            for (FileSlotManager.FileSlot slot : fileSlots) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(slot.id);
            }
        }
        return ids.toString();
    }
}
