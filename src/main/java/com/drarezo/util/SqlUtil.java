package com.drarezo.util;

public final class SqlUtil {

    private SqlUtil() {
    }

    /**
     * The text for a LIKE pattern with ESCAPE '/': '/', '%' and '_' match themselves.
     */
    public static String sqliteEscape(String keyword) {
        return keyword.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }
}
