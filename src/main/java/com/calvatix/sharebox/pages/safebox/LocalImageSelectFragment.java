/*
 * Shows a selectable grid of images, either from the device's storage or from remote box buckets,
 * with a popup for switching the directory or bucket being shown. Local mode asks for storage
 * permission, then scans on an io thread. That scan reports a cached snapshot first and a final
 * result after. Remote mode fetches the bucket list, picks the first bucket if none is selected,
 * and then fetches that bucket's files. Every path fills the shared fileList and caches
 * per-directory lists in dirCache, then hands the result to the adapter on the main thread.
 * Responses for a directory that is no longer selected are dropped by comparing paths.
 */
package com.calvatix.sharebox.pages.safebox;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.BaseFragment;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.box.bean.response.BoxFileListInBucketRsp;
import com.calvatix.framwork.box.callback.CacheCallBack;
import com.calvatix.framwork.box.converters.BoxBucketListConvert;
import com.calvatix.framwork.box.converters.BoxFileListInBucketConvert;
import com.calvatix.framwork.file.CustomScanDirEntity;
import com.calvatix.framwork.file.JCLocalFileManager;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.CataloguePopup;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.FileCategory;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.FileComparators;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.service.ReqObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public class LocalImageSelectFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Popup listing the directories or buckets stored under JCLocalFileManager.KEY; picking one
	 * switches selectedDir and redraws the grid.
	 */
	private CataloguePopup dirPicker;

	private AlbumAdapter adapter;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Read from the "dataType" argument and passed to AlbumAdapter; values 1 and 2 also choose the
	 * empty-state image.
	 */
	private int dataType = 0;
	private MaterialProgressBar progressBar;
	private String logTag = "LocalImageFragment";
	/**
	 * Number of grid columns, which is also the span width given to full-row items.
	 */
	private int spanCount = 3;
	private int emptyResId = 0;

	/**
	 * The one list handed to the adapter; every load clears and refills it rather than replacing
	 * the reference.
	 */
	private final List<FileCommonBean> fileList = new ArrayList<>();
	/**
	 * Directory whose files are shown: its showName keys dirCache and fills the title, and its
	 * path is compared against remote responses to reject stale ones. It is null in remote mode
	 * until the first bucket list arrives.
	 */
	private CustomScanDirEntity.CustomScanDirBean selectedDir;
	private boolean isLocal;
	private AppCompatTextView titleText;
	private RelativeLayout backButton;
	/**
	 * Maps a directory showName to its file list, with JCLocalFileManager.KEY holding the
	 * directory list itself. A local scan replaces the whole map, while remote loads fill it one
	 * bucket at a time. It is created only when setArguments receives non-null arguments.
	 */
	private HashMap<String, List> dirCache;
	private BaseActivity activity;

	private final Resources resources;

	/**
	 * Told a selection count of 0 whenever the list is reloaded, because the old selection no
	 * longer applies.
	 */
	public SelectionListener listener;

	/**
	 * Defaults to local mode with the ALL category selected; setArguments can switch to remote
	 * mode.
	 */
	public LocalImageSelectFragment() {
		this.selectedDir = new CustomScanDirEntity.CustomScanDirBean(FileCategory.ALL.type, FileCategory.ALL.showName);
		this.isLocal = true;
		resources = MyApplication.getInstance().getResources();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_local_image_select, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		JCLocalFileManager.getInstance().setLocalFileListenerNull();
		dirPicker.dismiss();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh rebuilds the list, so the selection count is reset before reloading.
		listener.onSelectCountChanged(0);
		loadData("image");//默认查找图片
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Kept for permission checks, the grid layout manager and finishing on back.
		activity = (BaseActivity) getActivity();
		super.onViewCreated(view, savedInstanceState);
		View dirPickAnchor = view.findViewById(R.id.view_sun_dir);
		progressBar = view.findViewById(R.id.mpb_loading);
		recyclerView = view.findViewById(R.id.recycler_view);
		swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
		titleText = view.findViewById(R.id.atv_sun_dir_title);
		backButton = view.findViewById(R.id.button_back);

		swipeRefresh.setOnRefreshListener(this);
		dirPicker = new CataloguePopup((BaseActivity) getActivity(), dirPickAnchor);

		titleText.setOnClickListener(v -> {
			dirPicker.show();
		});

		// Must run before loadData: a null selection lets applyLocalResult pick the first bucket
		// once the list arrives.
		if (!isLocal) {
			//远端桶，不需要展示“全部”按钮
			selectedDir = null;
		}

		// Switching directories uses the cached list when there is one. On a cache miss only
		// remote mode issues a request, so an uncached local directory shows an empty grid.
		dirPicker.setPopClickListener(dir -> {
			//切换目录,UI刷新
			selectedDir = dir;
			titleText.setText(String.format(getResources().getString(R.string.safebox_remote_pic), selectedDir.showName));
			dirPicker.setData(dirCache.get(JCLocalFileManager.KEY));

			List cachedFiles = dirCache.get(dir.showName);
			fileList.clear();
			if (cachedFiles != null && cachedFiles.size() != 0) {
				//从缓存中进行列表更新
				fileList.addAll(cachedFiles);
			} else {
				if (!isLocal) {
					loadRemoteData(dir);
				}
			}
			// The adapter gets the cached or cleared list at once; a remote result arrives later
			// through handleFileList.
			adapter.setData(fileList);
		});

		DeviceUtil.setThrottledClickListener(titleText, o -> {
			this.dirPicker.show();
		});

		DeviceUtil.setThrottledClickListener(backButton, o -> {
			activity.finish();
		});

		// The adapter must exist before loadData, because every load callback writes into it.
		initRecyclerView();
		loadData("image");//默认查找图片
	}

	public ArrayList<FileCommonBean> getSelectedFiles() {
		return adapter.getSelectedItems();
	}

	@Override
	public void setArguments(@Nullable Bundle args) {
		super.setArguments(args);
		if (args != null) {
			dataType = args.getInt("dataType");
			isLocal = args.getBoolean("isLocal");
			// A fresh cache on each call, so lists from earlier arguments are not reused.
			dirCache = new HashMap<>();
			// Only values 1 and 2 set an empty-state image; any other value leaves emptyResId at
			// 0.
			switch (dataType) {
				case 1:
					emptyResId = R.mipmap.empty_img;
					break;
				case 2:
					emptyResId = R.mipmap.empty_video;
			}
		}
	}

	@Override
	public void onBack() {

	}

	private void initRecyclerView() {
		JCLog.i(logTag, "initRecyclerview");
		adapter = new AlbumAdapter(dataType, this);
		GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// With spanCount 3, view types 0, 3 and 4 fill all three cells, and any other type
				// takes one cell, giving three thumbnails per row.
				int type = adapter.getItemViewType(position);
				// view types 0, 3 and 4 take the whole row
				return (type == 0
						|| 3 == type
						|| 4 == type) ? spanCount : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		activity.closeDefaultAnimator(recyclerView);
		recyclerView.setAdapter(adapter);
	}

	@SuppressLint("CheckResult")
	private void loadData(String dataTypeStr) {
		//远端桶不需要权限
		if (isLocal) {
			requestStoragePermission(dataTypeStr);
		} else {
			loadRemoteBuckets();
		}
	}

	/**
	 * 本地相册的权限申请
	 *
	 * @param dataTypeStr
	 */
	@SuppressLint("CheckResult")
	private void requestStoragePermission(String dataTypeStr) {
		JCLog.d(logTag, "getLocalData dataType=" + dataTypeStr);
		activity.checkStoragePermission(granted -> onPermissionResult(dataTypeStr, granted));
	}

	/**
	 * When permission is denied, the spinner is stopped and the adapter shows the permission error
	 * instead of a list; the null check covers a callback arriving before initRecyclerView.
	 */
	private void onPermissionResult(String dataTypeStr, Boolean granted) {
		if (granted) {
			loadLocalData(dataTypeStr);
		} else {
			hideLoadingSafely();
			if (adapter != null) {
				adapter.setEmptyText(resources.getString(R.string.permission_storage_denied_error));
			}
		}
	}

	@SuppressLint("CheckResult")
	private void loadLocalData(String dataTypeStr) {
		showLoadingSafely();
		// The scan runs on an io thread and results arrive on the main thread. onNext fills the
		// adapter, onError prints and stops the spinner, and onComplete stops the spinner.
		Observable.create(emitter -> startLocalScan(dataTypeStr, emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						list -> applyLocalList((List) list),
						throwable -> onLoadError(throwable),
						this::hideLoadingSafely
				);
	}

	private void startLocalScan(String dataTypeStr, ObservableEmitter emitter) throws Exception {
		// The first callback is handled as the cached snapshot and drawn with setData; the second
		// is the final result, emitted into the stream. The empty anonymous ArrayList is passed as
		// the category list.
		JCLocalFileManager.getInstance().startFileLoad(dataTypeStr, dataMap -> {
			HashMap<String, List> dataList = (HashMap<String, List>) dataMap;
			JCLog.d(logTag, "getLocalData JCLocalFileManager startFileLoad cache");
			dirCache = dataList;
			updateDirStates(dataList);
			// This can be null when the selected directory is absent; setAdapterData then clears
			// the grid.
			List list = dataList.get(selectedDir.showName);
			// Posts to the main thread because setAdapterData touches views.
			Observable.just(1)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(integer -> onCachedListReady(list, integer));
		}, dataMap -> emitLocalData(emitter, (HashMap<String, List>) dataMap), new ArrayList<FileCategory>() {
		});
	}

	private void onCachedListReady(List fileList, Integer integer) throws Exception {
		JCLog.d(logTag, "getLocalData before setAdapterData in cache");
		setAdapterData(fileList, true);
	}

	private void emitLocalData(ObservableEmitter emitter, HashMap<String, List> dataList) {
		dirCache = dataList;
		updateDirStates(dataList);
		List list = dataList.get(selectedDir.showName);
		// An empty list is emitted when the directory is missing, so the grid is still replaced
		// and onComplete still stops the spinner.
		if (list != null) {
			emitter.onNext(list);
		} else {
			emitter.onNext(new ArrayList<FileCommonBean>());
		}
		emitter.onComplete();
	}

	private void onLoadError(Throwable throwable) throws Exception {
		throwable.printStackTrace();
		hideLoadingSafely();
	}

	private void applyLocalList(List list) throws Exception {
		setAdapterData(list, false);
	}

	/**
	 * Receives the converted bucket list on the main thread and stores it under KEY, even when it
	 * is null.
	 */
	private void applyLocalResult(List list, boolean isCache, Integer integer) throws Exception {
		dirCache.put(JCLocalFileManager.KEY, list);
		if (list != null && list.size() > 0) {
			// Only remote mode starts with a null selection; the first bucket becomes selected and
			// is marked for the popup.
			if (selectedDir == null) {
				((CustomScanDirEntity.CustomScanDirBean) list.get(0)).state = true;
				selectedDir = (CustomScanDirEntity.CustomScanDirBean) list.get(0);
			}
			dirPicker.setData(list);
		}
		// A cached bucket list only fills the popup; a network result goes on to fetch the
		// selected bucket's files.
		if (!isCache && selectedDir != null) {
			loadRemoteData(selectedDir);
		}
	}

	@SuppressLint("CheckResult")
	private void loadRemoteBuckets() {
		showLoadingSafely();
		AliceManager.getBoxBuckets(
				"image",
				"lastModify",
				"1",
				getCacheCallBack(),
				0,
				getObserver());
	}

	/**
	 * A cache miss is only logged; a cache hit is handled like a network result but flagged as
	 * cached.
	 */
	private CacheCallBack getCacheCallBack() {
		return new CacheCallBack() {
			@Override
			public void onFailed(String error) {
				JCLog.i(logTag, "getRemoteData getBoxBuckets Cache onFailed:" + error);
			}

			@Override
			public void onSucceed(JSONObject data) {
				JCLog.i(logTag, "getRemoteData getBoxBuckets Cache onSucceed");
				handleBucketList(data, true);
			}
		};
	}

	/**
	 * The spinner is stopped on success and on failure; onStart and onFinish do nothing here.
	 */
	private ReqObserver getObserver() {
		return new ReqObserver() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int errCode, String errMsg, JSONObject data) {
				JCLog.i(logTag, "getBucketsByType onFailure:[" + errCode + "]" + errMsg);
				hideLoadingSafely();
				JCToast.toastError(LocalImageSelectFragment.this, errCode, errMsg);
			}

			@Override
			public void onSuccess(JSONObject data) {
				JCLog.i(logTag, "getBucketsByType onSuccess : " + data);
				hideLoadingSafely();
				handleBucketList(data, false);
			}
		};
	}

	@SuppressLint("CheckResult")
	private void handleBucketList(JSONObject result, boolean isCache) {
		// Conversion runs on the calling thread, and the result is then applied on the main
		// thread.
		List buckets = new BoxBucketListConvert().convert(result);
		Observable.just(1)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(integer -> applyLocalResult(buckets, isCache, integer));
	}

	private void loadRemoteData(CustomScanDirEntity.CustomScanDirBean dir) {
		// The cached and the network responses both go to handleFileList, so the grid can be drawn
		// twice. The spinner shows in onStart and hides in onFinish.
		AliceManager.getBoxListByPath("image", dir.path, new CacheCallBack() {
			@Override
			public void onFailed(String error) {
				JCLog.i(logTag, "loadRemoteData getBoxListByPath Cache onFailed:" + error);
			}

			@Override
			public void onSucceed(JSONObject data) {
				JCLog.i(logTag, "loadRemoteData getBoxListByPath Cache onSucceed");
				handleFileList(dir, data);
			}
		}, 0, new ReqObserver() {
			@Override
			public void onStart() {
				JCLog.i(logTag, "loadRemoteData getBoxListByPath onStart()");
				showLoadingSafely();
			}

			@Override
			public void onFinish() {
				JCLog.i(logTag, "loadRemoteData getBoxListByPath onFinish()");
				hideLoadingSafely();
			}

			@Override
			public void onFailure(int errCode, String errMsg, JSONObject data) {
				JCLog.i(logTag, "loadRemoteData getBoxListByPath onStart()");
				JCToast.toastError(activity, errCode, errMsg);

				// On failure the grid is emptied and redrawn.
				fileList.clear();
				refreshView();
			}

			@Override
			public void onSuccess(JSONObject data) {
				JCLog.i(logTag, "loadRemoteData getBoxListByPath onSuccess():" + data.toString());
				handleFileList(dir, data);
			}
		});
	}

	private void handleFileList(CustomScanDirEntity.CustomScanDirBean dir, JSONObject data) {
		BoxFileListInBucketRsp rsp = new BoxFileListInBucketConvert().convert(data);
		// A response that cannot be converted is ignored and leaves the current grid as it was.
		if (rsp == null) {
			JCLog.i(logTag, "convert error!");
			return;
		}

		List<FileCommonBean> list = rsp.getList();
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				FileCommonBean bean = list.get(i);
				if (bean != null && TextUtils.isEmpty(bean.getSuffix())) {
					// Adds a suffix from the name: "IMG_01.jpg" has its dot at 6 and gets ".jpg".
					// ".nomedia" has its dot at 0 and "photo" has no dot, so both get null.
					int fileIndex = bean.getName().lastIndexOf('.');
					bean.setSuffix(fileIndex > 0 ? bean.getName().substring(fileIndex) : null);
				}
			}
			//排序
			Collections.sort(list, FileComparators.getComparator(FileComparators.SORT_LOCAL_TIME_ASC));
			// dir is the bucket captured when the request was sent, and the two are matched by
			// path.
			if (selectedDir.path.equals(dir.path)) {
				//当前存储目录已被切换，不进行刷新
				if (dirPicker != null) {
					// Records the file count on the bucket entry before the bucket list is
					// re-pushed to the popup.
					dir.size = list.size();
					dirPicker.setData(dirCache.get(JCLocalFileManager.KEY));
				}
				// Cached by showName, so switching back to this bucket redraws without a request.
				dirCache.put(selectedDir.showName, list);
				fileList.clear();
				fileList.addAll(list);
				refreshView();
			}
		} else if (selectedDir.path.equals(dir.path)) {
			fileList.clear();
			refreshView();
		}
	}


	private synchronized void setAdapterData(List<FileCommonBean> list, boolean isCache) {
		JCLog.d(logTag, "setAdapterData list=" + ((list == null) ? "null" : list.size()) + " | isCache=" + isCache);
		// Any earlier selection is dropped along with the list it referred to.
		listener.onSelectCountChanged(0);
		titleText.setText(String.format(getResources().getString(R.string.safebox_remote_pic), selectedDir.showName));
		fileList.clear();
		if (list != null) {
			fileList.addAll(list);
		}
		// The cached snapshot goes through setData, and the final scan result through
		// setRefreshData.
		if (isCache) {
			adapter.setData(fileList);
		} else {
			adapter.setRefreshData(fileList);
		}

	}

	/**
	 * Marks only the entries whose showName equals the selected one. For example, with "Camera"
	 * selected, the "Camera" entry is true and all others are false. The marked list is then
	 * pushed to the popup, and nothing happens if the map or its KEY entry is missing.
	 */
	private void updateDirStates(HashMap<String, List> listMap) {
		if (listMap == null) {
			return;
		}
		List list = listMap.get(JCLocalFileManager.KEY);
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (((CustomScanDirEntity.CustomScanDirBean) list.get(i)).showName.equals(selectedDir.showName)) {
				((CustomScanDirEntity.CustomScanDirBean) list.get(i)).state = true;
			} else {
				((CustomScanDirEntity.CustomScanDirBean) list.get(i)).state = false;
			}
		}
		dirPicker.setData(list);
	}


	@SuppressLint("CheckResult")
	private void showLoadingSafely() {
		checkAndRunOnMainThread(() -> showLoading());
	}

	@SuppressLint("CheckResult")
	private void hideLoadingSafely() {
		checkAndRunOnMainThread(() -> dismissLoading());
	}


	private void showLoading() {
		JCLog.d(logTag, "showLoading");
		progressBar.setVisibility(View.VISIBLE);
		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(true);
		}
	}

	private void dismissLoading() {
		JCLog.d(logTag, "dismissLoading");
		// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
		progressBar.setVisibility(View.INVISIBLE);
		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	@SuppressLint("CheckResult")
	public void refreshView() {
		Observable.just(1)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(integer -> updateAfterRemoteLoad(integer));
	}

	/**
	 * Pushes fileList, the title and the directory list to the views. Only the swipe spinner is
	 * stopped here; the progress bar is hidden by the request callbacks.
	 */
	private void updateAfterRemoteLoad(Integer integer) throws Exception {
		adapter.setData(fileList);
		titleText.setText(String.format(getResources().getString(R.string.safebox_remote_pic), selectedDir.showName));
		dirPicker.setData(dirCache.get(JCLocalFileManager.KEY));
		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

}
