/*
 * Lists the picture folder's files newest first in m_listPath, which the grid adapter reads
 * directly and which is handed whole to the page viewer. Select mode collects paths in
 * m_setSelected; every mode change goes through setSelectMode, which clears the marks and
 * refreshes the labels and grid. Deletions, whether here or in the viewer, shrink m_listPath
 * rather than reloading the folder, and a viewer result replaces the list wholesale.
 */
package com.belmemex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tech.custom.CustomDialog;
import com.tech.util.ButtonUtil;
import com.tech.util.FileUtil;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Snapshot gallery: a grid of the files in MaApplication.getPicPath(), newest first. A tap opens
 * MaImagePageViewActivity; in select mode a tap marks the picture, and the marked ones can be deleted.
 */
public class MaImageGridViewActivity extends MaBaseActivity {
	/**
	 * Request code matched in onActivityResult to accept the viewer's returned list.
	 */
	private static final int REQ_PAGE_VIEW = 1;

	private ArrayList<String> m_listPath = new ArrayList<String>();
	/**
	 * Marks are kept by path, not position, so they stay right while m_listPath shrinks during
	 * deletion.
	 */
	private HashSet<String> m_setSelected = new HashSet<String>();
	private boolean m_bIsSelectMode = false;
	private TextView m_tvSelectItem;
	private TextView m_tvSelectAll;
	private ImageAdapter m_adapter;
	private DisplayImageOptions m_options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_gridview);
		setBaseTitle(R.string.title_pic);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.layout_select_item, m_listener);
		ViewUtil.setViewListener(this, R.id.layout_select_all, m_listener);
		ViewUtil.setViewListener(this, R.id.layout_delete, m_listener);
		m_tvSelectItem = (TextView) findViewById(R.id.tv_select_item);
		m_tvSelectAll = (TextView) findViewById(R.id.tv_select_all);

		// The image loader is a process-wide singleton, so it is configured only by the first
		// screen that needs it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// Missing or unreadable files show the default image; RGB_565 halves bitmap memory against
		// ARGB_8888 in the memory cache.
		m_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		GridView gvPicture = (GridView) findViewById(R.id.gv_picture);
		m_adapter = new ImageAdapter();
		gvPicture.setAdapter(m_adapter);
		gvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String strPath = m_listPath.get(position);
				if (m_bIsSelectMode) {
					// remove returns false when the path was unmarked, so one call both tests and
					// unmarks; the add marks it otherwise.
					if (!m_setSelected.remove(strPath)) {
						m_setSelected.add(strPath);
					}
					updateSelectView();
				} else {
					Intent intent = new Intent(MaImageGridViewActivity.this, MaImagePageViewActivity.class);
					intent.putStringArrayListExtra("IMAGE_PATH", m_listPath);
					intent.putExtra("IMAGE_POSITION", position);
					// Started for a result so deletions made in the viewer come back.
					startActivityForResult(intent, REQ_PAGE_VIEW);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
		loadPictures();
	}

	private void loadPictures() {
		m_listPath.clear();
		// listFiles returns null when the folder is missing or unreadable, leaving an empty grid.
		File[] files = new File(MaApplication.getPicPath()).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Arguments are reversed for descending order: a file modified at 200 sorts
					// before one at 100.
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
			});
			for (File file : files) {
				// Subfolders are left out of the grid.
				if (file.isFile()) {
					m_listPath.add(file.getAbsolutePath());
				}
			}
		}
		LogUtil.d("loadPictures() " + m_listPath.size());
		// This also refreshes the grid with the new list.
		setSelectMode(false);
	}

	private void setSelectMode(boolean bIsSelectMode) {
		m_bIsSelectMode = bIsSelectMode;
		m_setSelected.clear();
		updateSelectView();
	}

	private void updateSelectView() {
		m_tvSelectItem.setText(m_bIsSelectMode ? R.string.image_gridview_deselect_item : R.string.image_gridview_select_item);
		// The select-all label offers deselect only when every picture is marked; the isEmpty test
		// keeps 0 of 0 from counting as all.
		m_tvSelectAll.setText(m_bIsSelectMode && m_setSelected.size() == m_listPath.size() && !m_listPath.isEmpty()
				? R.string.image_gridview_deselect_item : R.string.image_gridview_select_all);
		m_adapter.notifyDataSetChanged();
	}

	private View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.layout_select_item:
				setSelectMode(!m_bIsSelectMode);
				break;
			case R.id.layout_select_all:
				// A second tap while everything is marked clears the marks again.
				boolean bIsAll = m_bIsSelectMode && m_setSelected.size() == m_listPath.size();
				setSelectMode(!bIsAll);
				if (!bIsAll) {
					m_setSelected.addAll(m_listPath);
					updateSelectView();
				}
				break;
			case R.id.layout_delete:
				// Deleting needs at least one marked picture.
				if (m_setSelected.isEmpty()) {
					UiUtil.showToastTips(R.string.select_one_tips);
				} else {
					showDeleteDialog();
				}
				break;
			}
		}
	};

	private void showDeleteDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.image_switch_delete));
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				boolean bIsAllDeleted = true;
				for (String strPath : m_setSelected) {
					// A picture stays in the grid when its file could not be deleted.
					if (FileUtil.deleteFile(new File(strPath))) {
						m_listPath.remove(strPath);
					} else {
						bIsAllDeleted = false;
					}
				}
				if (!bIsAllDeleted) {
					// One toast covers any number of failed files.
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
				// Leaves select mode and clears the marks, including those of files that failed,
				// then redraws.
				setSelectMode(false);
			}
		});
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pager returns the paths that survived its deletions.
		if (requestCode == REQ_PAGE_VIEW && resultCode == RESULT_OK && data != null
				&& data.getStringArrayListExtra("IMAGE_PATH") != null) {
			// The returned list replaces this one outright instead of a folder rescan.
			m_listPath.clear();
			m_listPath.addAll(data.getStringArrayListExtra("IMAGE_PATH"));
			setSelectMode(false);
		}
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listPath.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
			}
			String strPath = m_listPath.get(position);
			ImageLoader.getInstance().displayImage("file://" + strPath, (ImageView) convertView.findViewById(R.id.iv_image), m_options);
			// The tick overlay shows for marked paths and is reset on each recycled cell.
			convertView.findViewById(R.id.iv_select).setVisibility(m_setSelected.contains(strPath) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
