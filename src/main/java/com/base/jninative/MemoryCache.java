/*
 * Lazily created singleton whose accessors forward to static native functions, so the keys and
 * values live on the native side. The Java object itself holds only a few flags, counters and a
 * sensor list. Values are written as strings through set and read back as strings, doubles,
 * booleans or ints, so any conversion happens natively. Keys can be listed, erased one at a time
 * or cleared all at once.
 */
package com.base.jninative;

import com.base.database.K1Sensor;

import java.util.ArrayList;
import java.util.List;

public class MemoryCache {
        /**
         * Static and public, so every caller shares and edits this one list directly.
         */
        public static List<K1Sensor> SDDevNodes = new ArrayList<K1Sensor>();
        private static MemoryCache instance = null;
        public static int recordsQueryId3 = 0;
        public static int recordsQueryId2 = 0;
        public static int recordsQueryId = 0;
        public boolean isAddSuccess = false;
        public boolean isAddP70 = false;
        public boolean isAddDB20 = false;

        public static MemoryCache getInstance() {
                // Builds the instance on first use without any locking.
                if (instance == null) {
                        instance = new MemoryCache();
                }
                return instance;
        }


        private static native void native_set(String key, String Value);
        public void set(String key, String Value) {
                native_set(key, Value);
        }

        private static native String native_get(String key);
        public String get(String key) {
                String value = native_get(key);
                // A null from native code becomes an empty string, so get never returns null.
                if (value != null) {
                     return value;
                }
                return "";
        }


        private static native double native_get_double(String key);
        public double get_double(String key) {
                return native_get_double(key);
        }

        private static native boolean native_get_boolean(String key);
        public boolean get_boolean(String key) {
                return native_get_boolean(key);
        }




        private static native int native_get_int(String key);
        public int get_int(String key) {
                return native_get_int(key);
        }


        private static native String[] native_get_keys();
        public String[] getKeyset() {
                return native_get_keys();
        }

        private static native void native_erase(String key);
        public void removeKey(String key) {
                native_erase(key);
        }

        private static native void native_clear();
        public void clearMemoryCache() {
                native_clear();
        }
}
