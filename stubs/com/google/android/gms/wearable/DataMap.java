package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for Play services' {@code DataMap}: typed values by key, written to and read from bytes
 * (see {@link Wearable}). A value read as another type than it was put gives the default.
 */
public class DataMap {
    /**
     * Only int, long and String values are held, in key order; the real DataMap takes many more
     * types, such as booleans, floats, arrays and nested maps.
     */
    private final TreeMap<String, Object> mValues = new TreeMap<>();

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }

    public void putAll(DataMap dataMap) {
        mValues.putAll(dataMap.mValues);
    }

    /**
     * The bytes use this stub's own layout, a count and then key, type tag and value per entry,
     * not the real DataMap's encoding.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(mValues.size());
            for (Map.Entry<String, Object> entry : mValues.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    out.writeByte('i');
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte('l');
                    out.writeLong((Long) value);
                } else {
                    out.writeByte('s');
                    out.writeUTF((String) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            for (int count = in.readInt(); count > 0; count--) {
                String key = in.readUTF();
                byte type = in.readByte();
                map.mValues.put(key, type == 'i' ? (Object) in.readInt() : type == 'l' ? (Object) in.readLong() : in.readUTF());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return map;
    }
}
