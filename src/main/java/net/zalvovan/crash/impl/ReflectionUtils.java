/*
 * Finds a field by its exact type and reads it, turning every failure into null.
 */
package net.zalvovan.crash.impl;

import java.lang.reflect.Field;

/**
 * Field lookups that never throw: failures give null.
 */
class ReflectionUtils {

	/**
	 * The first field declared in owner whose type is exactly fieldType, made accessible when the
	 * runtime allows it; null if there is none.
	 */
	static Field findFieldByType(Class<?> owner, Class<?> fieldType) {
		for (Field field : owner.getDeclaredFields()) {
			// Exact match only: a field declared as a subtype or supertype of fieldType is
			// skipped, and inherited fields are never seen, since only owner's own declarations
			// are searched.
			if (field.getType() == fieldType) {
				try {
					field.setAccessible(true);
				} catch (RuntimeException e) {
				}
				return field;
			}
		}
		return null;
	}

	/**
	 * The field's value on target (null for a static field); null on any failure, a null field
	 * included.
	 */
	static Object getFieldValue(Field field, Object target) {
		try {
			return field.get(target);
		} catch (Exception e) {
			return null;
		}
	}
}
