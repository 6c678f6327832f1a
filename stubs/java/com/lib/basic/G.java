// Stand-in for the XM device SDK's helper class com.lib.basic.G (not served by any registry): byte helpers for the
// structures the SDK hands back. A structure is its public int and byte[] fields in name order, ints little-endian.
package com.lib.basic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class G {

	/** The text of a C string: up to the first NUL byte, UTF-8. */
	public static String ToString(byte[] data) {
		int end = 0;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, 0, end, StandardCharsets.UTF_8);
	}

	/** Fills the object's public int and byte[] fields, in name order, from the bytes. */
	public static void BytesToObj(Object obj, byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		try {
			for (Field f : structFields(obj.getClass())) {
				if (f.getType() == int.class) {
					f.setInt(obj, in.remaining() >= 4 ? in.getInt() : 0);
				} else {
					byte[] array = (byte[]) f.get(obj);
					in.get(array, 0, Math.min(array.length, in.remaining()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static List<Field> structFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && (f.getType() == int.class || f.getType() == byte[].class)) {
				fields.add(f);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getName().compareTo(b.getName());
			}
		});
		return fields;
	}
}
