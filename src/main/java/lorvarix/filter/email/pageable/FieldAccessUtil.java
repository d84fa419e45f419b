/*
 * Wraps reflective field reads, field writes and method calls so that failures print a stack trace
 * instead of reaching the caller. A read or call that fails yields null.
 */
package lorvarix.filter.email.pageable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FieldAccessUtil {

	public static final Object getFieldValue(final Object o,
			final Field field) {
		try {
			return field.get(o);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final void setFieldValue(final Object o,
			final Field field,
			final Object value) {
		try {
			// Only IllegalAccessException is caught here, so other failures still reach the
			// caller, such as a value of the wrong type. setFieldValueQuietly catches everything.
			field.set(o, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static final Object[] getFieldArray(final Object o,
			final Field field) {
		try {
			final Object array = field.get(o);
			// If the field does not hold an array, this throws; the catch then returns null.
			final int len = Array.getLength(array);
			final Object[] taken = new Object[len];
			for (int i = 0; i < len; i++) {
				// Array.get boxes primitive elements, so an int[] comes back as Integer objects.
				taken[i] = Array.get(array, i);
			}
			return taken;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final void setFieldValueQuietly(final Object o,
			final Field field,
			final Object value) {
		try {
			field.set(o, value);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static final void invokeMethodQuietly(final Object o,
			final Method m,
			final Object[] args) {
		try {
			m.invoke(o, args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static final Object invokeMethodForResult(final Object o,
			final Method m,
			final Object[] args) {
		// Stays null both when the call fails and when the method returns void.
		Object result = null;
		try {
			result = m.invoke(o, args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;

	}

}
