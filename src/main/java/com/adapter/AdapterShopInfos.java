/*
 * Shows advertisement entries as rows with a title, a description and a picture loaded from a URL.
 * Row views are recycled through a ViewHolder kept as the view's tag. Pictures are loaded by the
 * Universal Image Loader singleton using the options given to the constructor. A failed or
 * cancelled load shows about_logo instead. The row count is cached at construction and refreshed
 * only by notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belmemex.R;
import com.tech.struct.StructAdverData;

import java.util.List;

public class AdapterShopInfos extends BaseAdapter {
    /** TAG */
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    /** CONTEXT */
    private Context m_context;
    /** INFLATER */
    private LayoutInflater m_inflater;
    /** IMAGE LOADER */
    private ImageLoader m_imageLoader;
    /** OPTIONS */
    DisplayImageOptions m_displayImageOptions;
    
    private List<StructAdverData> m_listAdverData;
    
    private int m_s32Size = 0;
    
    private BitmapUtils m_bitmapUtils;
    /** VIEW HODLER */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvAdverContent;
        ImageView ivImage;
    }
    
    public AdapterShopInfos(List<StructAdverData> listAdverData, Context context, 
            DisplayImageOptions displayImageOptions) {
        this.m_context = context;
        this.m_listAdverData = listAdverData;
        this.m_displayImageOptions = displayImageOptions;
        // A null list gives zero rows, so the list is never read here.
        if(this.m_listAdverData == null) {
            m_s32Size = 0;
        } else {
            m_s32Size = this.m_listAdverData.size();
        }
        // Sets up a BitmapUtils instance with about_logo as its default loading image.
        m_bitmapUtils = new BitmapUtils(context);
        m_bitmapUtils.configDefaultLoadingImage(R.drawable.about_logo);
        
        this.m_inflater = LayoutInflater.from(m_context);
        m_imageLoader = ImageLoader.getInstance();
    }
    
    /** 
     * GET COUNT 
     */
    @Override
    public int getCount() {
        return m_s32Size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHoder = null;
        // A row is inflated only when no recycled view is passed in. Otherwise the holder stored
        // on that view is reused.
        if(convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_adver, parent, false);
            viewHoder = new ViewHolder();
            viewHoder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            viewHoder.tvAdverContent = (TextView)convertView.findViewById(R.id.tv_adver_content);
            viewHoder.ivImage = (ImageView)convertView.findViewById(R.id.iv_image);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHolder)convertView.getTag();
        }
        
        // Guards against positions past the end of the list. This can happen when the list shrinks
        // and the cached count has not yet been refreshed.
        if(m_listAdverData != null && position < m_listAdverData.size()) {
            viewHoder.tvTitle.setText(
                    m_listAdverData.get(position).getTitle());
            viewHoder.tvAdverContent.setText(
                    m_listAdverData.get(position).getDescribe());
            String urlString = m_listAdverData.get(position).getPicUrl();
            Log.i(TAG, "urlString:" + urlString);
            // A null URL skips loading, leaving whatever picture the recycled view already shows.
            if(urlString != null) {
                m_imageLoader.displayImage(urlString, viewHoder.ivImage, 
                        m_displayImageOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // DO NO THING
                            }
                            // On a failed load, the view is reset to the about_logo picture.
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                ((ImageView)view).setImageResource(R.drawable.about_logo);
                            }
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // DO NO THING
                            }
                            // A cancelled load also falls back to about_logo, but only when a view
                            // is given.
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if(view != null) {
                                    ((ImageView)view).setImageResource(R.drawable.about_logo);
                                }
                            }
                        });
            }

        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Unlike the constructor, this reads the list without a null check, so the list must be
        // set before it is called.
        m_s32Size = m_listAdverData.size();
        super.notifyDataSetChanged();
    }
}
