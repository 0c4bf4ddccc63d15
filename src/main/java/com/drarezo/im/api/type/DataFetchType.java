package com.drarezo.im.api.type;

/**
 * Where a manager reads data from: the local store only, the server only (the answer is stored),
 * or the local store first and the server when the store has nothing.
 */
public enum DataFetchType {
    LOCAL,
    REMOTE,
    LOCAL_REMOTE
}
