/*
 * Stand-in for the download provider's DownloadManager (com.jallemex.providers), which no registry
 * serves. A small working download manager: rows in an in-process SQLite database, each download
 * fetched over HTTP on a background thread, status and byte counts kept, content observers of the
 * query cursors notified. While a file downloads it is kept under the requested name (ending in
 * ".thumb"); once finished, ".thumb" becomes "." and the url's file type, and the local URI names
 * that file. It shows no notifications.
 */
package com.jallemex.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	/**
	 * Nothing in this stub ever sets STATUS_PAUSED or PAUSED_QUEUED_FOR_WIFI: a download goes
	 * pending, running, then successful or failed. The platform's download manager also reports
	 * paused downloads, for example while waiting for a network.
	 */
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	public static final int PAUSED_QUEUED_FOR_WIFI = 3;
	private static final int ERROR_UNKNOWN = 1000;
	public static final int ERROR_INSUFFICIENT_SPACE = 1006;
	public static final int ERROR_DEVICE_NOT_FOUND = 1007;
	public static final int ERROR_CANNOT_RESUME = 1008;
	public static final int ERROR_FILE_ALREADY_EXISTS = 1009;

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_MEDIA_TYPE = "media_type";
	public static final String COLUMN_TOTAL_BYTES = "total_size";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	private static final String COLUMN_FILE = "_data";
	private static final String COLUMN_DELETED = "deleted";
	private static final String COLUMN_PACKAGE = "package";
	private static final String TABLE = "downloads";

	private static SQLiteDatabase sDatabase;

	private final ContentResolver mResolver;
	private final String mPackageName;
	private final Uri mNotifyUri;
	private boolean mAccessAllDownloads;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
		mNotifyUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
	}

	private static synchronized SQLiteDatabase database() {
		if (sDatabase == null || !sDatabase.isOpen()) {
			// SQLiteDatabase.create(null) opens an in-memory database, so rows vanish with the
			// process, or when a closed database is replaced by a new empty table. The platform's
			// download provider keeps its downloads in a database file across restarts.
			sDatabase = SQLiteDatabase.create(null);
			sDatabase.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_URI + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_DESCRIPTION + " TEXT, "
					+ COLUMN_MEDIA_TYPE + " TEXT, " + COLUMN_FILE + " TEXT, " + COLUMN_LOCAL_URI + " TEXT, "
					+ COLUMN_STATUS + " INTEGER, " + COLUMN_REASON + " INTEGER DEFAULT 0, "
					+ COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, " + COLUMN_BYTES_DOWNLOADED_SO_FAR
					+ " INTEGER DEFAULT 0, " + COLUMN_DELETED
					+ " INTEGER DEFAULT 0, " + COLUMN_PACKAGE + " TEXT)");
		}
		return sDatabase;
	}

	/** With true, queries see the downloads of every package, not only this one's. */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, request.mUri.toString());
		values.put(COLUMN_TITLE, request.mTitle);
		values.put(COLUMN_DESCRIPTION, request.mDescription);
		values.put(COLUMN_FILE, request.mDestination.getAbsolutePath());
		values.put(COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_PACKAGE, mPackageName);
		long id = database().insert(TABLE, null, values);
		notifyChange();
		start(id);
		return id;
	}

	public Cursor query(Query query) {
		List<String> where = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		where.add(COLUMN_DELETED + " = 0");
		if (!mAccessAllDownloads) {
			where.add(COLUMN_PACKAGE + " = ?");
			args.add(mPackageName);
		}
		if (query.mIds != null) {
			where.add(COLUMN_ID + " IN (" + placeholders(query.mIds.length) + ")");
			for (long id : query.mIds) {
				args.add(Long.toString(id));
			}
		}
		if (query.mStatusFlags != null) {
			List<String> statuses = new ArrayList<String>();
			for (int status = STATUS_PENDING; status <= STATUS_FAILED; status <<= 1) {
				if ((query.mStatusFlags & status) != 0) {
					statuses.add(Integer.toString(status));
				}
			}
			where.add(COLUMN_STATUS + " IN (" + placeholders(statuses.size()) + ")");
			args.addAll(statuses);
		}
		String orderBy = query.mOrderByColumn + (query.mOrderDirection == Query.ORDER_DESCENDING ? " DESC" : " ASC");
		Cursor cursor = database().query(TABLE, null, android.text.TextUtils.join(" AND ", where),
				args.toArray(new String[args.size()]), null, null, orderBy);
		cursor.setNotificationUri(mResolver, mNotifyUri);
		return cursor;
	}

	private static String placeholders(int count) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++) {
			marks.append(i == 0 ? "?" : ", ?");
		}
		return marks.toString();
	}

	/** Removes the downloads and their files. */
	public int remove(long... ids) {
		int removed = 0;
		for (long id : ids) {
			deleteFiles(id);
			removed += database().delete(TABLE, COLUMN_ID + " = ?", new String[] { Long.toString(id) });
		}
		notifyChange();
		return removed;
	}

	/** Deletes a finished download's file and hides its row from every query. */
	public void markRowDeleted(long... ids) {
		for (long id : ids) {
			deleteFiles(id);
			update(id, COLUMN_DELETED, 1);
		}
		notifyChange();
	}

	/** Downloads again from the start. */
	public void restartDownload(long... ids) {
		for (long id : ids) {
			deleteFiles(id);
			ContentValues values = new ContentValues();
			values.put(COLUMN_STATUS, STATUS_PENDING);
			values.put(COLUMN_REASON, 0);
			values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
			values.putNull(COLUMN_LOCAL_URI);
			update(id, values);
			start(id);
		}
		notifyChange();
	}

	/** This manager never keeps a partial file, so a paused download resumes from the start. */
	public void resumeDownload(long id) {
		restartDownload(id);
	}

	private void deleteFiles(long id) {
		Cursor cursor = row(id);
		if (cursor.moveToFirst()) {
			new File(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE))).delete();
			String localUri = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_URI));
			if (localUri != null) {
				new File(Uri.parse(localUri).getPath()).delete();
			}
		}
		cursor.close();
	}

	private Cursor row(long id) {
		return database().query(TABLE, null, COLUMN_ID + " = ?", new String[] { Long.toString(id) }, null, null, null);
	}

	private void update(long id, String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, value.toString());
		update(id, values);
	}

	private void update(long id, ContentValues values) {
		database().update(TABLE, values, COLUMN_ID + " = ?", new String[] { Long.toString(id) });
	}

	private void notifyChange() {
		mResolver.notifyChange(mNotifyUri, null);
	}

	private void start(final long id) {
		Cursor cursor = row(id);
		cursor.moveToFirst();
		final String url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URI));
		final File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILE)));
		cursor.close();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(id, url, file);
			}
		}, "download-" + id).start();
	}

	private void download(long id, String url, File file) {
		update(id, COLUMN_STATUS, STATUS_RUNNING);
		notifyChange();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				finishFailed(id, code);
				return;
			}
			ContentValues values = new ContentValues();
			values.put(COLUMN_TOTAL_BYTES, connection.getContentLength());
			values.put(COLUMN_MEDIA_TYPE, connection.getContentType());
			update(id, values);
			file.getParentFile().mkdirs();
			long bytes = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[64 * 1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					bytes += n;
					update(id, COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
					notifyChange();
				}
			} finally {
				out.close();
				in.close();
			}
			File finished = finishedFile(file, url);
			if (!file.renameTo(finished)) {
				finishFailed(id, ERROR_FILE_ALREADY_EXISTS);
				return;
			}
			values = new ContentValues();
			values.put(COLUMN_TOTAL_BYTES, bytes);
			values.put(COLUMN_LOCAL_URI, Uri.fromFile(finished).toString());
			values.put(COLUMN_STATUS, STATUS_SUCCESSFUL);
			update(id, values);
			notifyChange();
		} catch (IOException e) {
			finishFailed(id, ERROR_UNKNOWN);
		}
	}

	/** 12.mp4.thumb, fetched from .../a.mp4, becomes 12.mp4.mp4. */
	private static File finishedFile(File running, String url) {
		String name = running.getName();
		if (!name.endsWith(".thumb")) {
			return running;
		}
		String path = Uri.parse(url).getLastPathSegment();
		String type = path == null || path.lastIndexOf('.') < 0 ? "" : path.substring(path.lastIndexOf('.') + 1);
		return new File(running.getParentFile(), name.substring(0, name.length() - ".thumb".length()) + "." + type);
	}

	private void finishFailed(long id, int reason) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_FAILED);
		values.put(COLUMN_REASON, reason);
		update(id, values);
		notifyChange();
	}

	public static class Request {
		private final Uri mUri;
		private File mDestination;
		private String mTitle;
		private String mDescription;

		public Request(Uri uri) {
			mUri = uri;
		}

		/** The file goes to subPath under the app's external files folder of that type. */
		public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
			mDestination = new File(context.getExternalFilesDir(dirType), subPath);
			return this;
		}

		public Request setTitle(CharSequence title) {
			mTitle = title.toString();
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description.toString();
			return this;
		}

		/** Kept for callers; this manager shows no notifications. */
		public Request setShowRunningNotification(boolean show) {
			return this;
		}
	}

	public static class Query {
		public static final int ORDER_DESCENDING = 2;
		private long[] mIds;
		private Integer mStatusFlags;
		private String mOrderByColumn = COLUMN_ID;
		private int mOrderDirection = ORDER_DESCENDING;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}

		/** Statuses or'ed together, e.g. STATUS_RUNNING | STATUS_PAUSED. */
		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		/** Kept for callers; every download of this manager is shown in the download list. */
		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			return this;
		}

		public Query orderBy(String column, int direction) {
			mOrderByColumn = column;
			mOrderDirection = direction;
			return this;
		}
	}
}
