/*
 * Shows a swipeable pager of local image files passed in by the starting intent and lets the user
 * delete the shown one. onCreate reads the path list and start index, copies the paths into the
 * nested adapter, and wraps the pager in the layout. A page listener keeps m_nCorrentPage in step
 * with the selection. Deleting goes through a confirm dialog that removes the file, then removes
 * the same index from both m_data and the adapter's own copy. Leaving through the back button or
 * back key returns the remaining paths to the caller as the IMAGE_PATH result.
 */
package com.belmemex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.ButtonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tech.custom.CustomDialog;
import com.tech.custom.HackyViewPager;
import com.tech.util.FileUtil;
import com.util.UiUtil;

import java.io.File;
import java.util.ArrayList;

public class MaImagePageViewActivity extends MaBaseActivity 
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**
	 * Pager adapter over its own list of file paths; each page is an inflated layout tagged with
	 * its path, so pages whose path has been removed are dropped on the next data change.
	 */
	private static class ImageAdapter extends PagerAdapter 
	{

		private ArrayList<String> data = new ArrayList<String>();

		private LayoutInflater inflater;
		private DisplayImageOptions options;

		/**
		 * Options show image_default for an empty URI or a failed load, clear the view before each
		 * load, cache on disk, decode as RGB_565 and fade the image in over 300 ms.
		 */
		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.build();
		}
		
		/**
		 * Replaces the whole list with a copy of the given paths; a null argument makes addAll
		 * throw, which is caught and printed, leaving the list empty, and the pager is still
		 * notified.
		 */
		public void addAll(ArrayList<String> data) 
		{
			try 
			{
				this.data.clear();
				this.data.addAll(data);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			notifyDataSetChanged();
		}
		
		/**
		 * Removes the path at pos only when it is in range, ignoring larger positions, then
		 * notifies so the pager calls getItemPosition for each live page.
		 */
		public void deleteItem(int pos) 
		{
			try 
			{
				if (pos < data.size())
					this.data.remove(pos);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object);
		}

		@Override
		public int getCount() 
		{
			return data.size();
		}

		/**
		 * Maps a page back to its index by its tagged path; a page whose path is gone returns
		 * POSITION_NONE so the pager destroys it, and the rest move to their new index. With
		 * duplicate paths indexOf finds the first, so such a page reports the earlier index.
		 */
		@Override
		public int getItemPosition(Object object) 
		{
			View view = (View) object;
			int index = data.indexOf(view.getTag());
			if (index == -1)
			{
				return POSITION_NONE;
			}
			return index;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) 
		{
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// the tag lets getItemPosition find the page's path again
			imageLayout.setTag(data.get(position));
			ImageLoader.getInstance().displayImage("file://"+ data.get(position), imageView, options,
					new SimpleImageLoadingListener() 
						{
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
							{
								spinner.setVisibility(View.GONE);
							}
						});

			view.addView(imageLayout, 0);
			return imageLayout;
		}
		

		/**
		 * instantiateItem returns the page view itself, so the key and the view are compared
		 * directly.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * No adapter state is saved or restored; the page list comes from the intent in onCreate.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	private HackyViewPager m_ViewPager;
	private ArrayList<String> m_data = new ArrayList<String>();
	/**
	 * Index of the selected page, kept current by onPageSelected; it is the index the delete
	 * dialog removes.
	 */
	private int m_nCorrentPage = 0;
	private ImageAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_pageview);
		
		Log.d(TAG, "onCreate()");
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_menu, m_clickListener);
		setBaseTitle(R.string.title_pic);
		changeBackgroundAndText(R.xml.all_title_btn_selector, R.string.all_del);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_image); 
		m_ViewPager = new HackyViewPager(this);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		m_ViewPager.setLayoutParams(param);
		
		m_adapter = new ImageAdapter(this);
		
		Intent lastIntent = getIntent();
		// m_data is the activity's own list, shortened on delete and handed back in
		// backToAcitivity; addAll copies it, so the adapter's list has to be shortened separately.
		m_data = lastIntent.getStringArrayListExtra("IMAGE_PATH");
		m_nCorrentPage = lastIntent.getIntExtra("IMAGE_POSITION", 0);
		m_adapter.addAll(m_data);

		m_ViewPager.setAdapter(m_adapter);

		// Set after the adapter is attached so the start index is checked against getCount.
		m_ViewPager.setCurrentItem(m_nCorrentPage);
		
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{

				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{

				
			}
			
			@Override
			public void onPageSelected(int pos) 
			{
				m_nCorrentPage = pos;

				Log.d(TAG, "m_nCorrentPage = " + m_nCorrentPage);
			}
		});

		mainLayout.addView(m_ViewPager);
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			int nId = v.getId();
			
			if (nId == R.id.btn_back)
			{
				backToAcitivity();
			}
			else if (nId == R.id.btn_menu)
			{
				showDeleteDialog();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first key-down of a back press is handled, so a held key does not run the
		// return path twice; the caller receives the list through backToAcitivity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) 
		{
			backToAcitivity();
		}

		return false;
	}
	
	private void showDeleteDialog()
	{
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(MaImagePageViewActivity.this);

		dialogBuilder.setTitle(R.string.all_tips);
		dialogBuilder.setMessage(getString(R.string.image_switch_delete));
		dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				
				Log.d(TAG, "f m_listViews = " + m_data.size() + ", m_nCorrentPage = " + m_nCorrentPage 
						+ " path:" + m_data.get(m_nCorrentPage));
				
				File file = new File(m_data.get(m_nCorrentPage));
				
				// The lists change only after the file is removed; on failure a toast is shown and
				// the page stays.
				if (FileUtil.deleteFile(file)==true)
				{
					// m_data and the adapter lose the same index, keeping them aligned; e.g.
					// deleting index 1 of [a, b, c] leaves [a, c] in both, so c moves to index 1.
					m_data.remove(m_nCorrentPage);
	
					if(m_data.size()>0)
					{
						m_adapter.deleteItem(m_nCorrentPage);
					}
					else
					{
						// Deleting the last image leaves nothing to show, so the activity returns
						// with an empty list.
						backToAcitivity();
					}
				}
				else
				{
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
			}
		});
		
		dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});

		dialogBuilder.create().show();
	}
	
	/**
	 * Returns the current path list as the RESULT_OK result so the caller can see which images
	 * were deleted, then closes with a slide animation.
	 */
	private void backToAcitivity()
	{
		Intent intent = new Intent();
		intent.putExtra("IMAGE_PATH", m_data);
        this.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
