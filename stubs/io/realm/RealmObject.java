/* Stand-in for Realm's RealmObject: the base of stored objects (see Realm). */
package io.realm;

public abstract class RealmObject {
	transient Realm realm;

	public void deleteFromRealm() {
		if (realm != null) {
			realm.remove(this);
		}
	}
}
