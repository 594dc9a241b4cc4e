/*
 * Realm-stored record pairing a key name with a lock key string; the lock code looks up the row
 * whose keyName is "lock", and a non-empty lockkey there means a gesture lock exists.
 */
package el.lock;

import io.realm.RealmObject;

import java.io.Serializable;

public class LockDB extends RealmObject implements Serializable {
    private String keyName;
    public String lockkey;
    public LockDB(String lockkey, String keyName) {
        this.lockkey = lockkey;
        this.keyName = keyName;
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public LockDB() {
    }

    public String getLockkey() {
        return lockkey;
    }

    public void setLockkey(String lockkey) {
        this.lockkey = lockkey;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
}
