/*
 * Stand-in for Realm (io.realm), whose native library does not load on the JVM: an in-process
 * object store. Objects live in memory for the life of the process; queries match fields by name,
 * private ones included; transactions run one at a time; an async transaction runs on a background
 * thread and calls back on the caller's looper. Each getDefaultInstance() counts as open until
 * close() gives it back.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
	private static Realm defaultInstance;
	final List<RealmObject> objects = new ArrayList<RealmObject>();
	private final ReentrantLock writeLock = new ReentrantLock();
	private int openCount;

	/** Opens the process's store; an application calls it once, before any screen uses Realm. */
	public static synchronized void init(Context context) {
		defaultInstance = new Realm();
	}

	public static synchronized Realm getDefaultInstance() {
		if (defaultInstance == null) {
			throw new IllegalStateException("Call Realm.init(Context) before using Realm");
		}
		defaultInstance.openCount++;
		return defaultInstance;
	}

	/** Gives back one getDefaultInstance(); the objects stay in the store for the next one. */
	public void close() {
		synchronized (Realm.class) {
			openCount--;
		}
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		return new RealmQuery<E>(this, clazz);
	}

	public <E extends RealmObject> E createObject(Class<E> clazz) {
		try {
			E object = clazz.newInstance();
			object.realm = this;
			synchronized (objects) {
				objects.add(object);
			}
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
		}
	}

	void remove(RealmObject object) {
		synchronized (objects) {
			objects.remove(object);
		}
		object.realm = null;
	}

	public void beginTransaction() {
		writeLock.lock();
	}

	public void commitTransaction() {
		writeLock.unlock();
	}

	public void executeTransaction(Transaction transaction) {
		beginTransaction();
		try {
			transaction.execute(this);
		} finally {
			commitTransaction();
		}
	}

	public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
			final Transaction.OnError onError) {
		final Handler caller = new Handler(Looper.myLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					executeTransaction(transaction);
					caller.post(new Runnable() {
						@Override
						public void run() {
							onSuccess.onSuccess();
						}
					});
				} catch (final RuntimeException e) {
					caller.post(new Runnable() {
						@Override
						public void run() {
							onError.onError(e);
						}
					});
				}
			}
		}).start();
	}

	public interface Transaction {
		void execute(Realm realm);

		interface OnSuccess {
			void onSuccess();
		}

		interface OnError {
			void onError(Throwable error);
		}
	}
}
