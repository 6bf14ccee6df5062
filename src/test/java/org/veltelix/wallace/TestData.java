package org.veltelix.wallace;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Reads back what the app stored, for the tests. */
final class TestData {
    private TestData() {}

    /** The log's messages, oldest first. */
    static List<String> logMessages() {
        List<String> messages = new ArrayList<>();
        try (Cursor c = MyImageMap.getSavedContentResolver().query(DataContentProvider.LOG_CONTENT_URI,
                new String[] {"_id", "process", "message", "dateCreated"}, null, null, null)) {
            while (c.moveToNext()) {
                messages.add(0, c.getString(2));
            }
        }
        return messages;
    }
}
