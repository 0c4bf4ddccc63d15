package com.drarezo.im.api.model;

import java.util.HashMap;
import java.util.Map;

/** One row of a raw query on the local store: its columns' values by column name. */
public class IMRawColumn {

    private final Map<String, String> values = new HashMap<>();

    public IMRawColumn(String[] columns, String[] row) {
        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], row[i]);
        }
    }

    /** The columns' names and values, for MessageManager.parse. */
    public Map<String, String> values() {
        return values;
    }

    public String getString(String column) {
        return values.get(column);
    }

    /** The column's number, 0 when it is null or not in the row. */
    public int getInt(String column) {
        String value = values.get(column);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
