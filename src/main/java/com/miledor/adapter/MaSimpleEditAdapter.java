/*
 * Adapts a list of StructEditItem records into rows of a settings-style list, choosing a row
 * layout from each item's integer type. getView inflates or reuses the layout for that type and
 * fills titles, contents, icons and switches from the item. For switch rows it installs a listener
 * that writes the new state back into the item and reports it through the optional
 * CallBackListener. getCount returns a cached size that only the constructor, notifyDataSetChanged
 * and clearData refresh, so any change to the list must be followed by notifyDataSetChanged. Types
 * 9, 10 and 14 reuse recycled rows through view caches kept in the row tag, while the other
 * handled types inflate a new row on every call.
 */
package com.miledor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miledor.struct.StructEditItem;
import com.android.SlipButton;
import com.belmemex.R;
import com.tech.custom.CallBackListener;

import java.util.ArrayList;
import java.util.List;

public class MaSimpleEditAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private CallBackListener m_callBackListener;
	/**
	 * The constructor keeps the caller's list reference rather than a copy, so the caller's own
	 * edits, clearData and the switch listeners all act on the same list.
	 */
	private List<StructEditItem> m_listStructXmlParam;
	/**
	 * Adapter-wide flag that, when false, hides the arrow on type 1, 3 and 6 rows whatever each
	 * item's own edit flag says.
	 */
	private boolean m_isEditMode = true;
	/**
	 * Cached item count returned by getCount; it can lag behind the list until
	 * notifyDataSetChanged runs.
	 */
	private int m_size;
	
	public MaSimpleEditAdapter(Context context, List<StructEditItem> list) {
		super();
		this.m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		// A null list is replaced with an empty one, so getCount returns 0 and getView is never
		// reached with a null list.
		if(null != list) {
			m_listStructXmlParam = list;
		} else {
			m_listStructXmlParam = new ArrayList<StructEditItem>();
		}
		m_size = m_listStructXmlParam.size();
	}
	
	/**
	 * Only affects rows bound after this call; it does not notify the list, so visible rows keep
	 * their arrows until they are redrawn.
	 */
	public void setContentEditMode(boolean isEditMode) {
		this.m_isEditMode = isEditMode;
	}
	
	@Override
	public int getCount() {
		return m_size;
	}

	@Override
	public StructEditItem getItem(int position) {
		return m_listStructXmlParam.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever items before it are added
		// or removed.
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The count is refreshed before the superclass notifies observers, so the list queries the
		// new size when it redraws.
		m_size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Because the list is the caller's own reference, clearing it here also empties the caller's
	 * data.
	 */
	public void clearData() {
		if(null != m_listStructXmlParam) {
			m_listStructXmlParam.clear();
		}
		m_size = 0;
		notifyDataSetChanged();
	}
	/**
	 * Swaps the list reference without refreshing m_size, so notifyDataSetChanged must follow;
	 * otherwise getCount keeps the old size, and a shorter new list makes getItem and getView
	 * index past its end. A null argument is stored as is.
	 */
	public void updateData(List<StructEditItem> datas) {
		this.m_listStructXmlParam = datas;
	}
	
	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}
	
	/**
	 * Updates only the stored switch state for types 2 and 14, with no callback and no redraw; a
	 * position outside the list throws from List.get.
	 */
	public void updateCheckStatus(int checkPosition, boolean checked) {
		// only switch rows (types 2 and 14) carry a button state
		if(m_listStructXmlParam.get(checkPosition).getType() == 2 || m_listStructXmlParam.get(checkPosition).getType() == 14) {
			m_listStructXmlParam.get(checkPosition).setBtnEnable(checked);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the row layout is chosen by the item type
		if(m_listStructXmlParam.get(position).getType() == 1 ||
				m_listStructXmlParam.get(position).getType() == 3 || 
				m_listStructXmlParam.get(position).getType() == 6) {
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			TextView idView = (TextView) convertView.findViewById(R.id.tv_content);
			idView.setText(m_listStructXmlParam.get(position).getContent());
			// Bitmask test on the stored input type: for example 0x81, text class plus password
			// variation, has bit 0x80 set and is shown masked, while plain text 0x01 is not.
			if((m_listStructXmlParam.get(position).getTextInputtype() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
				idView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_next);
			// The arrow is hidden when either the adapter-wide flag or the item's own edit flag is
			// off.
			if(!m_isEditMode || !m_listStructXmlParam.get(position).isEditMode()) {
				imageView.setVisibility(View.INVISIBLE);
			}
		} else if(m_listStructXmlParam.get(position).getType() == 9) {
			ViewCache viewCache = null;
			// A recycled row is reused only if its tag is a ViewCache, which only type 9 and 10
			// rows set; any other row is replaced by a new inflation.
			if(convertView == null || !(convertView.getTag() instanceof ViewCache)) {
				convertView = m_inflater.inflate(R.layout.item_ma_simple_list, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			
			viewCache.getTitleView().setText(m_listStructXmlParam.get(position).getTitle());
			viewCache.getContentView().setText(m_listStructXmlParam.get(position).getContent());
			// Types 9 and 10 share this layout and cache, and type 10 hides the arrow, so it is
			// made visible again here for a recycled type 10 row.
			convertView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
		}  else if(m_listStructXmlParam.get(position).getType() == 2) {
			convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_item_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			SlipButton slipButton = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
			slipButton.setCheck(m_listStructXmlParam.get(position).isBtnEnable());
			// The position travels in the button's tag so the listener can find which item to
			// update when the switch changes.
			slipButton.setTag(Integer.valueOf(position));
			slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
				
				@Override
				public void OnChanged(View v, boolean CheckState) {
					int checkPosition = (Integer) v.getTag();
					if(CheckState == true) {
						// For type 2 the item is updated before the callback runs, so the listener
						// already sees the new state in the item.
						m_listStructXmlParam.get(checkPosition).setBtnEnable(true);
						if(null != m_callBackListener) {
							// Reports the change with code 0, the row position and "T" for on or
							// "F" for off.
							m_callBackListener.onVideoCallBack(0, checkPosition, "T");
						}
					} else {
						m_listStructXmlParam.get(checkPosition).setBtnEnable(false);
						if(null != m_callBackListener) {
							m_callBackListener.onVideoCallBack(0, checkPosition, "F");
						}
					}
				}
			});
		} else if(m_listStructXmlParam.get(position).getType() == 4) {
			convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
		} else if(m_listStructXmlParam.get(position).getType() == 8) {
			convertView = m_inflater.inflate(R.layout.item_ma_selector, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			ImageView selectImageView = (ImageView) convertView.findViewById(R.id.iv_selected);
			if(m_listStructXmlParam.get(position).isSelected()) {
				selectImageView.setVisibility(View.VISIBLE);
			} else {
				selectImageView.setVisibility(View.INVISIBLE);
			}
		} else if(m_listStructXmlParam.get(position).getType() == 7) {
			convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
		} else if(m_listStructXmlParam.get(position).getType() == 16) {
			convertView = m_inflater.inflate(R.layout.item_simple_text, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			// A value of -1 means no text color override; any other value is used as a color state
			// list resource id.
			if(m_listStructXmlParam.get(position).getTextColorId() != -1) {
				ColorStateList csl = m_context.getResources().getColorStateList(m_listStructXmlParam.get(position).getTextColorId());
				if (null != csl) {
					nameView.setTextColor(csl);
				}
			}
			// -1 likewise means keep the layout's background; any other value is applied as a
			// color.
			if(m_listStructXmlParam.get(position).getBackgroundColor() != -1) {
				convertView.setBackgroundColor(m_listStructXmlParam.get(position).getBackgroundColor());
			}
		} else if(m_listStructXmlParam.get(position).getType() == 13) {
			convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			View imageView = convertView.findViewById(R.id.iv_next);
			imageView.setVisibility(View.INVISIBLE);
		} else if(m_listStructXmlParam.get(position).getType() == 10) {
			ViewCache viewCache = null;
			if(convertView == null || !(convertView.getTag() instanceof ViewCache)) {
				convertView = m_inflater.inflate(R.layout.item_ma_simple_list, null);
				// The arrow is hidden when the row is inflated and again on every reuse, since a
				// recycled row may have shown it.
				View imageView = convertView.findViewById(R.id.iv_next);
				imageView.setVisibility(View.INVISIBLE);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
				convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
			}
			
			viewCache.getTitleView().setText(m_listStructXmlParam.get(position).getTitle());
			viewCache.getContentView().setText(m_listStructXmlParam.get(position).getContent());
		} else if(m_listStructXmlParam.get(position).getType() == 11) {
			convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			TextView idView = (TextView) convertView.findViewById(R.id.tv_content);
			idView.setInputType(m_listStructXmlParam.get(position).getTextInputtype());
			idView.setText(m_listStructXmlParam.get(position).getContent());
		} else if(m_listStructXmlParam.get(position).getType() == 12) {
			convertView = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_title);
			nameView.setText(m_listStructXmlParam.get(position).getTitle());
			TextView statusTitleView = (TextView) convertView.findViewById(R.id.tv_status);
			int status = m_listStructXmlParam.get(position).getStatus();
			ImageView statusImageView = (ImageView) convertView.findViewById(R.id.iv_status);
			// Status 0, 1 and 2 pick the off, on or unknown icon and hide the text; status 3 hides
			// the icon and shows the unregistered string; any other value leaves the freshly
			// inflated layout as it is.
			switch (status) {
			case 0:
				statusImageView.setImageResource(R.drawable.device_colorlight_off);
				statusTitleView.setVisibility(View.GONE);
				break;

			case 1:
				statusImageView.setImageResource(R.drawable.device_colorlight_on);
				statusTitleView.setVisibility(View.GONE);
				break;
				
			case 2:
				statusImageView.setImageResource(R.drawable.device_colorlight_unknown);
				statusTitleView.setVisibility(View.GONE);
				break;
				
			case 3:
				statusImageView.setVisibility(View.GONE);
				statusTitleView.setVisibility(View.VISIBLE);
				statusTitleView.setText(m_context.getString(R.string.all_unregister));
				break;
				
			default:
				break;
			}
		} else if(m_listStructXmlParam.get(position).getType() == 14) {
			SwitchViewCache viewCache = null;
			// Reuse works like the ViewCache path but with SwitchViewCache, so only a row made for
			// type 14 is recycled into this branch.
			if(convertView == null || !(convertView.getTag() instanceof SwitchViewCache)) {
				convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
				viewCache = new SwitchViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (SwitchViewCache) convertView.getTag();
			}
			viewCache.getTitleView().setText(m_listStructXmlParam.get(position).getTitle());
			int status = m_listStructXmlParam.get(position).getStatus();
			ImageView statusImageView = viewCache.getStatusView();
			switch (status) {
			case 0:
				statusImageView.setImageResource(R.drawable.device_colorlight_off);
				break;

			case 1:
				statusImageView.setImageResource(R.drawable.device_colorlight_on);
				break;
				
			case 2:
				statusImageView.setImageResource(R.drawable.device_colorlight_unknown);
				break;
				
			// Unlike type 12, status 3 here reuses the off icon instead of showing a text label.
			case 3:
				statusImageView.setImageResource(R.drawable.device_colorlight_off);
				break;
				
			default:
				break;
			}
			
			SlipButton slipButton = viewCache.getButtonView();
			slipButton.setCheck(m_listStructXmlParam.get(position).isBtnEnable());
			// Rebinding a recycled row overwrites the tag and listener, so the switch reports the
			// position it is currently showing rather than the one it was created for.
			slipButton.setTag(Integer.valueOf(position));
			slipButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
				
				@Override
				public void OnChanged(View v, boolean CheckState) {
					int checkPosition = (Integer) v.getTag();
					if(CheckState == true) {
						// For type 14 the callback runs before the item is updated, so during the
						// callback the item still holds the previous state.
						if(null != m_callBackListener) {
							m_callBackListener.onVideoCallBack(0, checkPosition, "T");
						}
						m_listStructXmlParam.get(checkPosition).setBtnEnable(true);
					} else {
						if(null != m_callBackListener) {
							m_callBackListener.onVideoCallBack(0, checkPosition, "F");
						}
						m_listStructXmlParam.get(checkPosition).setBtnEnable(false);
					}
				}
			});
		} else if(m_listStructXmlParam.get(position).getType() == 15) {
			convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			TextView numTextView = (TextView) convertView.findViewById(R.id.tv_num);
			TextView textView1 = (TextView) convertView.findViewById(R.id.tv_title);
			TextView textView2 = (TextView) convertView.findViewById(R.id.tv_content);
			TextView textView3 = (TextView) convertView.findViewById(R.id.tv_title2);
			TextView textView4 = (TextView) convertView.findViewById(R.id.tv_content2);
			// The row number is 1-based, so position 0 shows "1".
			numTextView.setText(String.valueOf(position + 1));
			textView1.setText(m_listStructXmlParam.get(position).getTitle());
			textView2.setText(m_listStructXmlParam.get(position).getContent());
			textView3.setText(m_listStructXmlParam.get(position).getTitleSub());
			textView4.setText(m_listStructXmlParam.get(position).getContentSub());
		}
		// For a type no branch handles, the convertView passed in is returned unchanged, which may
		// be null or a row of another layout.
		return convertView;
	}
	
	/**
	 * Holds one row of the item_ma_simple_list layout and looks up its title and content views on
	 * first use, so later reuses of the row skip findViewById.
	 */
	public class ViewCache {
		private View baseView;
		private TextView nameView;
		private TextView idView;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTitleView() {
			if(nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_title);
			}
			return nameView;
		}
		public TextView getContentView() {
			if(idView == null) {
				idView = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return idView;
		}
	}
	
	/**
	 * Same lazy lookup for the switch row layout, covering its name text, status icon and switch
	 * button.
	 */
	public class SwitchViewCache {
		private View baseView;
		private TextView nameView;
		private ImageView statusView;
		private SlipButton buttonView;
		
		public SwitchViewCache(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTitleView() {
			if(nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_name);
			}
			return nameView;
		}
		public ImageView getStatusView() {
			if(statusView == null) {
				statusView = (ImageView) baseView.findViewById(R.id.iv_status);
			}
			return statusView;
		}
		
		public SlipButton getButtonView() {
			if(buttonView == null) {
				buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
			}
			return buttonView;
		}
	}
}
