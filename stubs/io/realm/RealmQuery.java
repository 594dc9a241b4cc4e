/* Stand-in for Realm's RealmQuery: equality conditions on fields named as in the class. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects field-equality conditions by reflection and scans the store's object list for instances
 * matching all of them.
 */
public class RealmQuery<E extends RealmObject> {
	private final Realm realm;
	private final Class<E> clazz;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<Object> values = new ArrayList<Object>();

	RealmQuery(Realm realm, Class<E> clazz) {
		this.realm = realm;
		this.clazz = clazz;
	}

	public RealmQuery<E> equalTo(String fieldName, Object value) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				fields.add(field);
				values.add(value);
				return this;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName());
	}

	public RealmResults<E> findAll() {
		// A snapshot list, unlike Realm's live auto-updating results.
		RealmResults<E> results = new RealmResults<E>();
		synchronized (realm.objects) {
			for (RealmObject object : realm.objects) {
				if (clazz.isInstance(object) && matches(object)) {
					results.add(clazz.cast(object));
				}
			}
		}
		return results;
	}

	public E findFirst() {
		RealmResults<E> results = findAll();
		return results.isEmpty() ? null : results.get(0);
	}

	private boolean matches(RealmObject object) {
		try {
			for (int i = 0; i < fields.size(); i++) {
				Object value = fields.get(i).get(object);
				if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
					return false;
				}
			}
			return true;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
