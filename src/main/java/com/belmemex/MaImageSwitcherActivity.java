/*
 * Shows the local images from the intent's pathes list in a ViewPager and lets the user delete the
 * shown image. Each image is decoded up front into its own ImageView. onCreate measures the
 * screen, builds one view per path through getDrawable and fills the inner adapter, whose page
 * count follows m_listViews only when notifyDataSetChanged runs. m_nCorrentPage follows the
 * selected page and names the entry the delete dialog removes from disk, from m_arrayPaths and
 * from m_listViews, which stay index-aligned. After a delete the pager is rebuilt with a fresh
 * adapter, or the activity finishes when no images remain.
 */
package com.belmemex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ButtonUtil;
import com.tech.custom.CustomDialog;
import com.tech.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaImageSwitcherActivity extends MaBaseActivity {

	private List<View> m_listViews;
	private ViewPager m_ViewPager;
	/**
	 * Screen size in pixels, read once in onCreate; getDrawable uses it to cap the decoded image
	 * size.
	 */
	private int mItemwidth;
	private int mItemHerght;
	private int mIndex;
	
	private ImageView[] m_image;
	private AdapterViewPager m_adapterViewPager;
	private ArrayList<String> m_arrayPaths;
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private int m_nCorrentPage = 0;
	private CustomDialog.Builder m_dialogBuilder;
	private Dialog m_dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_switch);

		Log.d(TAG, "onCreate()");
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);	
		ButtonUtil.setButtonListener(this, R.id.btn_del, m_clickListener);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mItemwidth = dm.widthPixels;
		mItemHerght = dm.heightPixels;

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_image); 
		m_ViewPager = new ViewPager(this);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		m_ViewPager.setLayoutParams(param);
		m_listViews = new ArrayList<View>();
		m_adapterViewPager = new AdapterViewPager();
		m_ViewPager.setAdapter(m_adapterViewPager);

		mainLayout.addView(m_ViewPager);
		
		Intent intent = getIntent();
		m_arrayPaths = intent.getStringArrayListExtra("pathes");
		mIndex = intent.getIntExtra("index", 0);
		int i = 0;
		// With an empty list no views are made and the pager has no pages. Otherwise every image
		// is decoded here at creation, not when its page is shown, so memory use grows with the
		// number of paths.
		if (m_arrayPaths.size() > 0) 
		{
			m_image = new ImageView[m_arrayPaths.size()];
			for (; i < m_arrayPaths.size(); i++) 
			{
				m_image[i] = new ImageView(this);
				// A divisor of 1 allows up to 2 times the screen size in each dimension before
				// downsampling.
				m_image[i].setImageBitmap(getDrawable(i, 1));
				m_listViews.add(m_image[i]);
			}
		}
		// notifyDataSetChanged copies the view count into mChildCount; before this call the
		// adapter reports no pages, so setCurrentItem has to come after it.
		m_adapterViewPager.notifyDataSetChanged();
		m_ViewPager.setCurrentItem(mIndex);
		
		m_nCorrentPage = mIndex;
		Log.d(TAG, "m_nCorrentPage = " + m_nCorrentPage);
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
				

				Log.d(TAG, "m_nCorrentPage2 = " + m_nCorrentPage);
			}
		});
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			int nId = v.getId();
			
			if (nId == R.id.btn_back)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
			else if (nId == R.id.btn_del)
			{
				showDeleteDialog();
			}
		}
	};

	/**
	 * Pages are the prebuilt ImageViews in m_listViews; the adapter only attaches them to the
	 * pager and detaches them.
	 */
	private class AdapterViewPager extends PagerAdapter 
	{
		/**
		 * Page count the pager sees, refreshed only in notifyDataSetChanged so it changes in step
		 * with the pager's update.
		 */
		private int mChildCount = 0;

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			Log.d(TAG, "destroyItem() = " +  position + ", count =" + getCount());
			// The list may have shrunk since the page was created, so positions past its end are
			// skipped.
			if (position < m_listViews.size())
				((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public void finishUpdate(View container) 
		{

		}

		@Override
		public int getCount() 
		{
			return mChildCount;
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			return arg0 == arg1;
		}

		@Override
		public void notifyDataSetChanged() 
		{
			mChildCount = m_listViews.size();
			super.notifyDataSetChanged();
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) 
		{
		}

		@Override
		public Parcelable saveState() 
		{
			return null;
		}

		@Override
		public void startUpdate(View container) 
		{
		}
		
		@Override 
		public int getItemPosition(Object object) 
		{  
			// force all pages to be recreated while there are items
			if ( mChildCount > 0)
			{  
				return POSITION_NONE;  
			}

			return super.getItemPosition(object);  
		}
	}
	
	private void showDeleteDialog()
	{
		m_dialogBuilder = new CustomDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);

		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setMessage(getString(R.string.image_switch_delete));
		m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				
				Log.d(TAG, "f m_listViews = " + m_listViews.size() + ", m_nCorrentPage = " + m_nCorrentPage);
				
				// The path and view at the current index are removed right after deleteFoder,
				// whatever it returns, so both lists stay aligned.
				File file = new File(m_arrayPaths.get(m_nCorrentPage));
				FileUtil.deleteFoder(file);
				m_arrayPaths.remove(m_nCorrentPage);
				m_listViews.remove(m_nCorrentPage);

				if(m_listViews.size()>0)
				{
					// Detaches every page and installs a fresh adapter so all pages are re-added
					// from the shortened list.
					m_ViewPager.removeAllViews();
					
					m_adapterViewPager = new AdapterViewPager();
					m_ViewPager.setAdapter(m_adapterViewPager);
					m_adapterViewPager.notifyDataSetChanged();
					
					// Steps back one page; e.g. deleting index 2 of 3 leaves 2 pages and shows
					// index 1, while deleting index 0 stays at 0, now showing the image that
					// followed it.
					if (m_nCorrentPage>0)
						m_nCorrentPage --;
					
					m_ViewPager.setCurrentItem(m_nCorrentPage);				
				}
				else
				{
					// No images remain, so the activity closes.
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
				
				Log.d(TAG, "m_listViews = " + m_listViews.size() + ", m_nCorrentPage = " + m_nCorrentPage);
			}
		});
		
		m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});

		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}
	
	/**
	 * Loads the image at pos from its path, downsampled to fit the screen. Returns null for a pos
	 * outside the list or for a file BitmapFactory cannot decode.
	 */
	private Bitmap getDrawable(int pos, int div) 
	{
		if (pos < 0 || pos >= m_arrayPaths.size())
			return null;
		else 
		{
			String path = m_arrayPaths.get(pos);
			Bitmap bitmap = null;
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			int inSampleSize = 1;
			// A bounds-only pass reads the image size without allocating pixels. If it fails,
			// outWidth and outHeight are -1 and the loop below leaves the sample size at 1.
			factoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, factoryOptions);
			int imageWidth = factoryOptions.outWidth;
			int imageHeight = factoryOptions.outHeight;
			// halve the sample size until the image fits within div times twice the screen
			while (imageWidth / inSampleSize > mItemwidth * 2 * div|| imageHeight / inSampleSize > mItemHerght * 2 * div) 
			{
				// Example: on a 1080x1920 screen with div 1 the limits are 2160x3840; a 4000x3000
				// image gets inSampleSize 2, since 2000x1500 fits.
				inSampleSize *= 2;
			}
			factoryOptions = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel, half the memory of ARGB_8888, and has no alpha.
			factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			factoryOptions.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(path, factoryOptions);
			if (bitmap != null) 
			{
				float bitmapWidth = bitmap.getWidth();
				float bitmapHeight = bitmap.getHeight();
				float scaleWidth = bitmapWidth / bitmapHeight;
				float scaleHeight = (float) mItemwidth / mItemHerght;

				int width = scaleWidth >= scaleHeight ? mItemwidth : mItemHerght;
				int height = scaleWidth >= scaleHeight ? mItemwidth : mItemHerght;

				Matrix matrix = new Matrix();
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, matrix, true);
			}
			return bitmap;
		}
	}
}
