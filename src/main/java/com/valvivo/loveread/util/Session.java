package com.valvivo.loveread.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value store that hands values from one screen to the next (fromId, state,
 * typeid, the WeChat order of AppConstants.SESSION_*).
 */
public class Session {

    private static Session session;

    private final Map<String, Object> values = new HashMap<String, Object>();

    private Session() {
    }

    public static synchronized Session getSession() {
        if (session == null) {
            session = new Session();
        }
        return session;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The value stored under key, or null. */
    public Object get(String key) {
        return values.get(key);
    }
}
