/*
 * Lists the successfully finished downloads, biggest first, from a download-provider cursor and
 * lets the user open, select and batch-delete them. onActivityCreated reads session strings from
 * the arguments, runs the query and caches the column indexes that every later cursor read depends
 * on. onResume and onPause attach and detach two observers: provider changes prune the selection,
 * and data-set changes switch between the list and the empty image. Selection lives in
 * mSelectedIds, mNotSelectedIds and isAllSelected, and public getters expose it. Batch deletion
 * runs through mHandler, which repeats rounds until the selection is empty, then leaves selection
 * mode and tells the hosting activity.
 */
package el.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bsh.tools.StringsUtils;
import com.bsh.tools.ToastUtils;
import com.bsh.view.BaseDialogCustomTip;
import com.bsh.view.CustomerDialog;
import com.galsara.download.CheckBoxShowHideListener;
import com.galsara.download.HideCheckBoxListener;
import com.galsara.ojwl.R;
import com.jallemex.providers.DownloadManager;
import com.jallemex.providers.downloads.DownloadSelectListener;
import com.jallemex.providers.downloads.ui.DownloadAdapter;

import el.photo.LocalImgPreviewActivity;
import el.video.LocalVideoPlayerActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The lint check is silenced because of the extra colour constructor; when the system re-creates
 * the fragment it uses the no-argument constructor, so skincolor stays null until
 * hideCheckBox(String) sets it.
 */
@SuppressLint("ValidFragment")
public class DownloadedFragment extends Fragment implements
		AdapterView.OnItemClickListener, DownloadSelectListener,
		View.OnClickListener, DialogInterface.OnCancelListener, CheckBoxShowHideListener {

	private static final String LOG_TAG = "DownloadList";
	private ListView mSizeOrderedListView;
	private ImageView mEmptyView;
	private DownloadManager mDownloadManager;
	private DownloadAdapter mSizeSortedAdapter;
	private ViewGroup mSelectionMenuView;
	/**
	 * Both observers are created during construction and are registered only between onResume and
	 * onPause.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
	/**
	 * Ids currently checked; it is cleared whenever selection mode ends.
	 */
	private Set<Long> mSelectedIds = new HashSet<Long>();
	/**
	 * Only meaningful while isAllSelected is true: ids the user unchecked after pressing
	 * select-all, so addAllSelected does not put them back.
	 */
	private Set<Long> mNotSelectedIds = new HashSet<Long>();
	private TextView mSelectionDeleteButton;
	/**
	 * Message code that mHandler treats as one more deletion round; any other code ends selection
	 * mode.
	 */
	private static final int DELETE_DOWNLOAD = 4;
	private TextView all_selected;
	private LinearLayout ll_button_color;
	private Cursor mSizeSortedCursor;
	/**
	 * These values come from the fragment arguments and are forwarded unchanged in the bundle that
	 * opens a downloaded file.
	 */
	private String abcd;
	private String jsessionid;
	private String corpId;
	private String imagefilename;
	/**
	 * Colour string for the button bar, parsed with Color.parseColor, which throws
	 * IllegalArgumentException on text it cannot parse.
	 */
	private String skincolor;

	/**
	 * Column indexes resolved once in onActivityCreated; until then they are all 0.
	 */
	private int mIdColumnId;
	private int mStatusColumnId;
	private int mReasonColumnId;
	private int mMediaTypeColumnId;
	private int mCurrentBytesColumnId;
	private int mTotalBytesColumnId;
	private int mUriColumnId;

	private int mLocalUriColumnId;

	private int mDescription;
	private int mTitleColumnId;
	/**
	 * isAllSelected is set by the select-all button and cleared when selection mode ends;
	 * isShowOrHide is true while the check boxes are shown.
	 */
	private boolean isAllSelected;
	private boolean isShowOrHide;

	/**
	 * The ID of the download that the user is currently being asked whether to
	 * queue, or null if the user is not currently being asked.
	 */
	private Long mQueuedDownloadId = null;

	/** The dialog asking whether the user wants to queue the download. */
	private AlertDialog mQueuedDialog;
	/**
	 * Set in onAttach only when the activity implements HideCheckBoxListener, so it is null
	 * otherwise.
	 */
	private HideCheckBoxListener mHideCheckBoxListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_list, container, false);
		// The view fields must exist before onActivityCreated calls chooseListToShow.
		setupViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are required; with no bundle, getString is called on null and throws.
		Bundle bundle = getArguments();
		abcd = bundle.getString("abcd");
		jsessionid = bundle.getString("jsessionid");
		corpId = bundle.getString("corpId");
		imagefilename = bundle.getString("imagefilename");

		mDownloadManager = new DownloadManager(getActivity()
				.getContentResolver(), getActivity().getPackageName()

		);
		mDownloadManager.setAccessAllDownloads(true);

		// Only successful rows marked visible in the downloads UI are queried, sorted by total
		// bytes descending, so the largest file is at position 0.
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		baseQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		mSizeSortedCursor = mDownloadManager.query(baseQuery
				.orderBy(
						DownloadManager.COLUMN_TOTAL_BYTES,
						DownloadManager.Query.ORDER_DESCENDING));

		// The query may return null; then no adapter is set and chooseListToShow shows the empty
		// image.
		if (haveCursors()) {
			// Hands the cursor's lifecycle to the activity.
			getActivity().startManagingCursor(mSizeSortedCursor);
			mStatusColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
			mIdColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
			mLocalUriColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);

			mMediaTypeColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE);
			mReasonColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
			mUriColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
			mTotalBytesColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_BYTES);
			mCurrentBytesColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			mTitleColumnId = mSizeSortedCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);

			// The fragment is passed for both listener parameters of the adapter.
			mSizeSortedAdapter = new DownloadAdapter(getActivity(),
					mSizeSortedCursor, this, this, true);
			mSizeOrderedListView.setAdapter(mSizeSortedAdapter);

		}
		// Runs with or without a cursor, so the empty state is chosen either way.
		chooseListToShow();

	}

	private void setupViews(View view) {
		mSizeOrderedListView = (ListView) view
				.findViewById(R.id.size_ordered_list);
		mSizeOrderedListView.setOnItemClickListener(this);
		mEmptyView = (ImageView) view.findViewById(R.id.empty);
		mSelectionMenuView = (ViewGroup) view.findViewById(R.id.selection_menu);
		mSelectionDeleteButton = (TextView) view
				.findViewById(R.id.selection_delete);
		mSelectionDeleteButton.setOnClickListener(this);
		all_selected = (TextView) view.findViewById(R.id.all_selected);
		ll_button_color = (LinearLayout) view.findViewById(R.id.ll_button_color);
		all_selected.setOnClickListener(this);

		// At this point skincolor can only have come from the colour constructor.
		if(null != skincolor){
			ll_button_color.setBackgroundColor(Color.parseColor(skincolor));
		}
		
	}

	private boolean haveCursors() {
		return (mSizeSortedCursor != null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (haveCursors()) {
			// Observers are attached only while resumed; the requery picks up changes made while
			// paused.
			mSizeSortedCursor.registerContentObserver(mContentObserver);
			mSizeSortedCursor.registerDataSetObserver(mDataSetObserver);
			refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (haveCursors()) {
			// Detaching here stops handleDownloadsChanged and chooseListToShow from running while
			// the screen is not resumed.
			mSizeSortedCursor.unregisterContentObserver(mContentObserver);
			mSizeSortedCursor.unregisterDataSetObserver(mDataSetObserver);
		}
	}

	/**
	 * Copies the selection into a primitive array in the set's iteration order, which a HashSet
	 * leaves unspecified.
	 */
	private long[] getSelectionAsArray() {
		long[] selectedArray = new long[mSelectedIds.size()];
		Iterator<Long> iterator = mSelectedIds.iterator();
		for (int i = 0; i < selectedArray.length; ++i) {
			selectedArray[i] = iterator.next();
		}
		return selectedArray;
	}

	private void chooseListToShow() {
		// The list is hidden first and made visible again only when the cursor has rows.
		mSizeOrderedListView.setVisibility(View.GONE);

		// An empty or missing cursor also ends selection mode and hides the host's right button,
		// since there is nothing to select.
		if (mSizeSortedCursor == null || mSizeSortedCursor.getCount() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			hideCheckBox();
			if (mHideCheckBoxListener != null) {
				mHideCheckBoxListener.showRightHideBtn(false);
			}

		} else {
			mHideCheckBoxListener.showRightHideBtn(true);
			mEmptyView.setVisibility(View.GONE);
			activeListView().setVisibility(View.VISIBLE);
			// Rebinds the visible rows so check-box state is redrawn after a data change.
			activeListView().invalidateViews();
		}
	}

	private ListView activeListView() {
		return mSizeOrderedListView;
	}

	/**
	 * Returns a dialog listener bound to one download id; the resume and restart factories below
	 * work the same way.
	 */
	private DialogInterface.OnClickListener getDeleteClickHandler(
			final long downloadId) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteDownload(downloadId);
			}
		};
	}

	private DialogInterface.OnClickListener getResumeClickHandler(
			final long downloadId) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mDownloadManager.resumeDownload(downloadId);
			}
		};
	}

	private DialogInterface.OnClickListener getRestartClickHandler(
			final long downloadId) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mDownloadManager.restartDownload(downloadId);
			}
		};
	}

	/**
	 * Checks that the local file exists, builds a one-entry chapter list from the row, and starts
	 * a video player for mp4 files or an image previewer for zip files.
	 */
	private void openCurrentDownload(Cursor cursor) {
		Uri localUri = Uri.parse(cursor.getString(mLocalUriColumnId));

		String localUr = cursor.getString(mLocalUriColumnId);

		try {
			// Opening and immediately closing a read-only descriptor only tests that the file
			// exists; a FileNotFoundException shows the failed dialog and stops.
			getActivity().getContentResolver().openFileDescriptor(localUri, "r")
					.close();
		} catch (FileNotFoundException exc) {
			Log.d(LOG_TAG, "Failed to open download "
					+ cursor.getLong(mIdColumnId), exc);
			showFailedDialog(cursor.getLong(mIdColumnId),
					getString(R.string.dialog_file_missing_body));
			return;
		} catch (IOException e) {
			// a failure while closing is ignored
		}

		/**
		 * Get title and itemid
		 */

		int column_title_id = mSizeSortedCursor
				.getColumnIndexOrThrow("uri");
		// The column index comes from mSizeSortedCursor, but the value is read from the cursor
		// argument; onItemClick passes the same cursor, so the two agree.
		String title = cursor.getString(column_title_id);

		Log.i("TAG", "----title:" + title);

		// idurl is the last path segment minus its last four characters, e.g. ".../abc123.zip"
		// gives "abc123"; a segment shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String[] itemIdFileName = title.split("/");
		String idurl = itemIdFileName[itemIdFileName.length - 1].substring(0,
				itemIdFileName[itemIdFileName.length - 1].length() - 4);

		/**
		 * get image url and itemid
		 */
		int description = mSizeSortedCursor
				.getColumnIndexOrThrow("description");
		String des = mSizeSortedCursor.getString(description);

		Log.i("TAG", "----des:" + des);

		// The description is split on "_", and indexes 0, 2 and 3 are used, so it must have at
		// least four parts; e.g. "7_x_p.png_12" gives id "7", imgUrl "p.png" and le_id "12".
		String[] idsAndImag = des.split("_");

		Intent mdaIntent = null;

		Bundle bundle = new Bundle();
		// These fields are set on every open; totalBytes is sent as formatted text through
		// getSizeText.
		totalBytes = mSizeSortedCursor.getLong(mTotalBytesColumnId);
		currentBytes = mSizeSortedCursor.getLong(mCurrentBytesColumnId);
		mURL1 = mSizeSortedCursor.getString(mUriColumnId);
		mSizeSortedCursor.getString(mSizeSortedCursor
				.getColumnIndexOrThrow("media_type"));
		/**
		 * encapsulate into chapterlist
		 */
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("LE_NAME", title);
		jsonObject.put("LE_ID", idsAndImag[3]);
		jsonObject.put("ID", idsAndImag[0]);
		jsonObject.put("ENTER_URL", localUr);
		jsonObject.put("LINDEX", 0);
		jsonObject.put("DQURL", "");

		JSONArray chapterList = new JSONArray();
		chapterList.add(jsonObject);
		// The array is wrapped by string concatenation in an object with the single key
		// chapterList, quoted with single quotes.
		String chapterLists = "{'chapterList':"
				+ chapterList.toJSONString() + "}";
		/**
		 * if the file is a video
		 */
		if (StringsUtils.getFileType(localUr).equalsIgnoreCase("mp4")) {

			// The video branch passes the full set of extras, including the chapter list, the
			// session strings and the formatted size, all inside one bundle under
			// "downloadBundle".
			mdaIntent = new Intent(getActivity(), LocalVideoPlayerActivity.class);
			bundle.putInt("currentIndex", 0);
			bundle.putString("chapterList", chapterLists);
			bundle.putInt("isCheckNet", 1);
			bundle.putString("imgUrl", idsAndImag[2]);

			bundle.putString("mURL1", mURL1);
			Log.i("TAG", "---id" + idsAndImag[0]);
			bundle.putString("id", idsAndImag[0]);
			bundle.putString("le_id", idsAndImag[3]);
			bundle.putString("le_name", title);
			bundle.putString("totalBytes", getSizeText(totalBytes));
			bundle.putString("title", title);
			bundle.putString("abcd", abcd);
			bundle.putString("jsessionid", jsessionid);
			bundle.putString("corpId", corpId);
			bundle.putString("fileUrl", localUri.getPath());
			bundle.putString("itemId", idsAndImag[0]);
			bundle.putString("fileName", title);
			bundle.putBoolean("isUpdataProgress", true);
			mdaIntent.putExtra("downloadBundle", bundle);
		} else if(StringsUtils.getFileType(localUr).equalsIgnoreCase("zip")){
			/**
			 * if the file is a picture archive
			 */

			mdaIntent = new Intent(getActivity(), LocalImgPreviewActivity.class);
			// The zip branch takes itemId from idurl, the file name, while the video branch takes
			// it from the description.
			bundle.putString("le_id", idsAndImag[3]);

			bundle.putString("fileUrl", localUri.getPath());

			bundle.putString("itemId", idurl);
			bundle.putString("fileName", title);
			bundle.putString("abcd", abcd);
			bundle.putBoolean("isUpdataProgress", true);
			bundle.putString("jsessionid", jsessionid);
			bundle.putInt("seekTime", 0);
			Log.i("TAG", "---ffileUrl" + localUri.getPath());

			mdaIntent.putExtra("downloadBundle", bundle);

		}else{
			//如果是其他文件类型则不处理
			return;
		}

		try {
			// A missing target activity is reported with a toast instead of a crash.
			startActivity(mdaIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "无法打开该文件", Toast.LENGTH_LONG).show();
		}
	}

	private void handleItemClick(Cursor cursor) {
		// The id is read as an int and widened to long to match the selection sets.
		long id = cursor.getInt(mIdColumnId);
		// While the selection menu is visible, a tap toggles selection instead of opening the
		// file.
		if (mSelectionMenuView.getVisibility() == View.VISIBLE) {
			// In select-all mode a toggled id moves between the two sets, and the label goes back
			// to select-all because at least one row is now unchecked.
			if (isAllSelected) {
				if (mSelectedIds.contains(id)) {
					mNotSelectedIds.add(id);
					mSelectedIds.remove(id);
				} else {
					mNotSelectedIds.remove(id);
					mSelectedIds.add(id);
				}
				all_selected.setText("全选");
			} else {
				if (mSelectedIds.contains(id)) {
					mSelectedIds.remove(id);
				} else {
					mSelectedIds.add(id);
				}
			}
		} else {
			// The query keeps only successful rows, so the paused and failed branches act only if
			// other statuses reach the cursor.
			switch (cursor.getInt(mStatusColumnId)) {
			case DownloadManager.STATUS_SUCCESSFUL:
				openCurrentDownload(cursor);
				break;

			case DownloadManager.STATUS_PAUSED:
				if (isPausedForWifi(cursor)) {
					// Remembered so handleDownloadsChanged can cancel this dialog once the row
					// stops waiting for Wi-Fi.
					mQueuedDownloadId = id;
					mQueuedDialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.dialog_title_queued_body)
							.setMessage(R.string.dialog_queued_body)
							.setPositiveButton(R.string.keep_queued_download,
									null)
							.setNegativeButton(R.string.remove_download,
									getDeleteClickHandler(id))
							.setOnCancelListener(this).show();
				} else {
					showPausedDialog(id);
				}
				break;

			case DownloadManager.STATUS_FAILED:
				showFailedDialog(id, getErrorMessage(cursor));
				break;
			}
		}
	}

	private String getErrorMessage(Cursor cursor) {
		String message;

		// Maps the row's reason code to a message; for two codes the wording depends on whether
		// the file is under external storage.
		switch (cursor.getInt(mReasonColumnId)) {
		case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
			if (isOnExternalStorage(cursor)) {
				message = getString(R.string.dialog_file_already_exists);
			} else {
				message = getUnknownErrorMessage();
			}
			break;

		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
			if (isOnExternalStorage(cursor)) {
				message = getString(R.string.dialog_insufficient_space_on_external);
			} else {

				message = getString(R.string.dialog_insufficient_space_on_cache);

			}
			break;

		case DownloadManager.ERROR_DEVICE_NOT_FOUND:
			message = getString(R.string.dialog_media_not_found);
			break;

		case DownloadManager.ERROR_CANNOT_RESUME:
			message = getString(R.string.dialog_cannot_resume);
			break;

		default:
			message = getUnknownErrorMessage();
			break;
		}
		return message;
	}

	private boolean isOnExternalStorage(Cursor cursor) {
		boolean onExternal = false;
		String localUriString = cursor.getString(mLocalUriColumnId);
		if (localUriString != null) {
			Uri localUri = Uri.parse(localUriString);
			if (localUri.getScheme().equals("file")) {
				String path = localUri.getPath();
				String externalRoot = Environment
						.getExternalStorageDirectory().getPath();
				onExternal = path.startsWith(externalRoot);
			}
		}
		return onExternal;
	}

	private String getUnknownErrorMessage() {
		return getString(R.string.dialog_failed_body);
	}

	private void showPausedDialog(long downloadId) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.download_queued)
				.setMessage(R.string.dialog_paused_body)
				.setNegativeButton(R.string.delete_download,
						getDeleteClickHandler(downloadId))
				.setPositiveButton(R.string.resume_download,
						getResumeClickHandler(downloadId)).show();

	}

	/**
	 * The right button deletes the download and the left one restarts it; both dismiss the dialog
	 * first.
	 */
	private void showFailedDialog(final long downloadId, String dialogBody) {
		BaseDialogCustomTip.getDefault().showOneMsgTwoBtnDialog(
				new BaseDialogCustomTip.DialogButtonOnclickListener() {

					@Override
					public void onRightButtonClick(CustomerDialog dialog) {
						dialog.dismiss();
						deleteDownload(downloadId);
					}

					@Override
					public void onLeftButtonClick(CustomerDialog dialog) {
						dialog.dismiss();
						mDownloadManager.restartDownload(downloadId);
					}
				}, getActivity(), "未找到文件,请重下载或删除", "下载", "删除");

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions map one-to-one onto cursor rows because the list has no header views.
		mSizeSortedCursor.moveToPosition(position);
		handleItemClick(mSizeSortedCursor);
	}

	/**
	 * areAllSelected carries whether this one row became checked; the label then shows
	 * deselect-all only when every row counts as selected.
	 */
	public void onDownloadSelectionChanged(long id, boolean areAllSelected) {
		if (isAllSelected) {

			if (areAllSelected) {
				mNotSelectedIds.remove(id);
				mSelectedIds.add(id);
			} else {
				mNotSelectedIds.add(id);
				mSelectedIds.remove(id);
			}

			/**
			 * reset all_selected button
			 */
			if (mNotSelectedIds.size() == 0) {
				all_selected.setText("取消全选");
			} else {
				all_selected.setText("全选");
			}

		} else {

			if (areAllSelected) {
				mSelectedIds.add(id);
			} else {
				mSelectedIds.remove(id);
			}

			/**
			 * reset all_selected button
			 */
			if (mSelectedIds.size() == mSizeSortedAdapter.getCount()) {
				all_selected.setText("取消全选");
			} else {
				all_selected.setText("全选");
			}

		}

	}

	private void updateSelectionMenu() {
		// Only with exactly one selected id does it query that row by id and read its status; the
		// finally block always closes the extra cursor.
		if (mSelectedIds.size() == 1) {
			Cursor cursor = mDownloadManager
					.query(new DownloadManager.Query().setFilterById(mSelectedIds
							.iterator().next()));
			try {
				cursor.moveToFirst();
				switch (cursor.getInt(mStatusColumnId)) {
				case DownloadManager.STATUS_SUCCESSFUL:
					break;

				default:
					break;
				}
			} finally {
				cursor.close();
			}
		}
	}

	private void deleteAllDownload() {
		// Prunes here as well, because the content observer is detached while the screen is paused.
		refresh();
		// Drops ids whose rows are gone so they are not deleted twice.
		checkSelectionForDeletedEntries();
		for (long deleteId : mSelectedIds) {
			deleteDownload(deleteId);
		}
		// Posts the next round 10 ms later; mHandler stops once the selection is empty.
		mHandler.sendEmptyMessageDelayed(DELETE_DOWNLOAD, 10);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.selection_delete) {

			// An empty selection only shows a toast; no dialog is opened.
			if (mSelectedIds.size() == 0) {
				ToastUtils.showTextToast(getActivity(), "请选择要删除的视频文件");
			} else {
				BaseDialogCustomTip.getDefault().showOneMsgTwoBtnDialog(
						new BaseDialogCustomTip.DialogButtonOnclickListener() {
							@Override
							public void onLeftButtonClick(CustomerDialog dialog) {
								// The left button confirms, and deletion starts through mHandler
								// rather than inline.
								dialog.dismiss();
								mHandler.sendEmptyMessageDelayed(
										DELETE_DOWNLOAD, 10);
							}

							@Override
							public void onRightButtonClick(CustomerDialog dialog) {
								// The right button cancels and leaves selection mode without
								// deleting.
								dialog.dismiss();
								hideCheckBox();
								mHideCheckBoxListener.changeTextBtn();
							}

						}, getActivity(), "确定删除下载内容？", "删除", "取消");
			}

		} else if (v.getId() == R.id.all_selected) {
			if (all_selected != null) {
				// The label text itself holds the toggle state, so it must match these exact
				// strings.
				if (all_selected.getText().equals("取消全选")) {
					all_selected.setText("全选");
					mNotSelectedIds.clear();
					mSelectedIds.clear();
					isAllSelected = false;
					mSizeSortedAdapter.notifyDataSetChanged();
				} else {
					all_selected.setText("取消全选");
					// Select-all does not fill mSelectedIds; ids enter it through addAllSelected
					// or the selection callbacks, while mNotSelectedIds starts empty.
					mNotSelectedIds.clear();
					isAllSelected = true;
					mSizeSortedAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Drives batch deletion. A DELETE_DOWNLOAD message with a non-empty selection deletes every
	 * selected id and posts itself again after 10 ms. The selection shrinks as ids leave the
	 * cursor (each round and the content observer prune it), so the loop ends once every deleted
	 * row is gone. Any other message, or an empty selection, leaves selection mode.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DELETE_DOWNLOAD && mSelectedIds.size() > 0) {
				deleteAllDownload();
			} else {
				isAllSelected = false;
				removeCallbacks(null);
				hideCheckBox();
				mHideCheckBoxListener.changeTextBtn();
			}
		}
	};

	/**
	 * Enters selection mode and resets the label to select-all.
	 */
	public void showCheckBox() {
		isShowOrHide = true;
		mSizeSortedAdapter.notifyDataSetChanged();
		showSelectionMenu();
		all_selected.setText("全选");
	}

	/**
	 * Like hideCheckBox() but also stores and applies a new bar colour; it leaves the label text
	 * unchanged.
	 */
	public void hideCheckBox(String color) {
		skincolor = color;
		ll_button_color.setBackgroundColor(Color.parseColor(skincolor));
		isShowOrHide = false;
		isAllSelected = false;
		mSelectedIds.clear();
		mNotSelectedIds.clear();
		mSizeSortedAdapter.notifyDataSetChanged();
		hideSelectionMenu();
	}

	public void hideCheckBox() {
		isShowOrHide = false;
		isAllSelected = false;
		mSelectedIds.clear();
		mNotSelectedIds.clear();
		all_selected.setText("全选");

		mSizeSortedAdapter.notifyDataSetChanged();
		hideSelectionMenu();
	}

	private void showSelectionMenu() {
		// The menu is shown only when a cursor exists, and the animation plays only on a GONE to
		// VISIBLE change, so repeated calls do not replay it.
		if (haveCursors()) {
			updateSelectionMenu();
			if (mSelectionMenuView.getVisibility() == View.GONE) {
				mSelectionMenuView.setVisibility(View.VISIBLE);
				mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.footer_appear));
			}
		}
	}

	private void hideSelectionMenu() {
		// Plays the disappear animation only when the menu was actually visible.
		if (mSelectionMenuView.getVisibility() == View.VISIBLE) {
			mSelectionMenuView.setVisibility(View.GONE);
			mSelectionMenuView.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.footer_disappear));
		}
	}

	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// The Handler is created during fragment construction, so onChange is delivered on
			// that thread's looper.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			handleDownloadsChanged();
		}
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Any data-set change picks the list or the empty image again.
			chooseListToShow();
		}
	}

	private void refresh() {
		// requery runs the query again synchronously and notifies the registered data-set
		// observer.
		mSizeSortedCursor.requery();
	}

	private void deleteDownload(long downloadId) {
		// Completed rows whose local file sits under external storage are marked deleted; every
		// other id, including one not in the cursor, goes to remove.
		if (moveToDownload(downloadId)) {
			int status = mSizeSortedCursor.getInt(mStatusColumnId);
			boolean isComplete = status == DownloadManager.STATUS_SUCCESSFUL
					|| status == DownloadManager.STATUS_FAILED;

			String localUri = mSizeSortedCursor.getString(mLocalUriColumnId);
			if (isComplete && localUri != null) {
				String path = Uri.parse(localUri).getPath();
				if (path.startsWith(Environment.getExternalStorageDirectory()
						.getPath())) {
					mDownloadManager.markRowDeleted(downloadId);
					return;
				}
			}
		}
		mDownloadManager.remove(downloadId);
	}

	public boolean isDownloadSelected(long id) {
		return mSelectedIds.contains(id);
	}

	void handleDownloadsChanged() {
		// Prunes the selection first, then checks whether the open Wi-Fi dialog still applies.
		checkSelectionForDeletedEntries();

		if (mQueuedDownloadId != null && moveToDownload(mQueuedDownloadId)) {
			if (!(mSizeSortedCursor.getInt(mStatusColumnId) == DownloadManager.STATUS_PAUSED && isPausedForWifi(mSizeSortedCursor))) {
				// Cancelling triggers onCancel through the dialog's cancel listener, which clears
				// the queued id and dialog; a row missing from the cursor leaves the dialog open.
				mQueuedDialog.cancel();
			}
		}
	}

	private boolean isPausedForWifi(Cursor cursor) {
		return cursor.getInt(mReasonColumnId) == DownloadManager.PAUSED_QUEUED_FOR_WIFI;
	}

	private void checkSelectionForDeletedEntries() {
		// Walks every row and leaves the cursor after the last, so callers must reposition before
		// reading a row.
		Set<Long> idsFound = new HashSet<Long>();
		mSizeSortedCursor.moveToFirst();
		while (!mSizeSortedCursor.isAfterLast()) {
			idsFound.add(mSizeSortedCursor.getLong(mIdColumnId));
			mSizeSortedCursor.moveToNext();
		}
		Iterator<Long> iterator = mSelectedIds.iterator();
		while (iterator.hasNext()) {
			if (!idsFound.contains(iterator.next())) {
				iterator.remove();
			}
		}
	}

	private boolean moveToDownload(long downloadId) {
		// Linear scan that leaves the cursor on the matching row when it returns true, and after
		// the last row otherwise.
		mSizeSortedCursor.moveToFirst();
		while (!mSizeSortedCursor.isAfterLast()) {
			if (mSizeSortedCursor.getLong(mIdColumnId) == downloadId) {
				return true;
			}
			mSizeSortedCursor.moveToNext();
		}
		return false;
	}

	public void onCancel(DialogInterface dialog) {
		// Clearing both fields keeps handleDownloadsChanged from cancelling a dialog that is
		// already gone.
		mQueuedDownloadId = null;
		mQueuedDialog = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HideCheckBoxListener) {
			this.mHideCheckBoxListener = (HideCheckBoxListener) activity;
		}
	}

	public boolean showHide() {
		return isShowOrHide;
	}

	public boolean allSelectedOrNot() {
		return isAllSelected;
	}

	public void addAllSelected(long id) {
		// Ids the user unchecked after select-all are kept out of the selection.
		if (!mNotSelectedIds.contains(id)) {
			mSelectedIds.add(id);
		}

	}

	/**
	 * Set in openCurrentDownload from the clicked row before the open intent is built.
	 */
	long currentBytes;
	private long totalBytes;
	String mURL1;

	/**
	 * The system needs the no-argument constructor to re-create the fragment.
	 */
	public DownloadedFragment() {
		super();
	}

	public DownloadedFragment(String skincolor) {
		super();
		this.skincolor = skincolor;
	}

	/**
	 * 计算文件大小
	 */
	private String getSizeText(long size) {
		// Negative sizes give an empty string, e.g. -1 gives "", while 0 and above are formatted
		// by Formatter.formatFileSize.
		String sizeText = "";
		if (size >= 0) {
			sizeText += Formatter.formatFileSize(getActivity(), size);
		}
		return sizeText;
	}
}
