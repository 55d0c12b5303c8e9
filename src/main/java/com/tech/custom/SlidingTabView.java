/*
 * Lays out a swipeable fragment pager above a strip of equal-width text tabs and keeps the two in
 * step. Tab texts, fragments and optional icons live in parallel lists. Each add or remove call
 * edits those lists, notifies the adapter that shares the fragment list, then rebuilds every tab
 * view through notifyTabDataSetChanged. setCurrentItem styles the tabs and moves the pager; tab
 * clicks call it, and page changes reach it through MyOnPageChangeListener. Icons are read either
 * one per tab or as pairs (normal at 2i, selected at 2i+1), chosen by comparing the icon list's
 * size with the tab count.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：自定义实现滑动Tab 用AbFragmentPagerAdapter实现帧布局
 */
public class SlidingTabView extends LinearLayout {

    private Context context;
    private ScrollViewPager m_viewPager;
    private LinearLayout m_layoutTab = null;
    /**
     * TextViews of the tabs currently built, cleared and refilled with each rebuild; setTabPadding
     * walks this list.
     */
    private ArrayList<TextView> m_listTabItem = null;
    /**
     * The same list object the adapter reads, so edits here change the pager's pages once
     * notifyDataSetChanged runs.
     */
    private ArrayList<Fragment> m_listPagerItem = null;
    private List<String> m_listTabItemText = null;
    /**
     * Holds either one icon per tab or normal/selected pairs. Only the total size against the tab
     * count picks which reading is used.
     */
    private List<Drawable> m_listTabItemDrawable = null;
    /**
     * Kept across rebuilds, and pulled back by notifyTabDataSetChanged when tabs are removed.
     */
    private int m_s32SelectedTabIndex = 0;
    private AbFragmentPagerAdapter m_fragmentPagerAdapter = null;

    /**
     * -1 means no selected background. Otherwise the selected tab gets this resource and the
     * unselected tabs have their background cleared.
     */
    private int m_s32TabBackgroundResource = -1;
    /**
     * Text size and colors are applied only when a tab is built or restyled, so changing them
     * shows at the next rebuild or selection.
     */
    private int m_s32TabTextSize = 15;
    private int m_s32TabTextColor = 0xFF000000;
    private int m_s32TabSelectColor = 0xFFFFFFFF;

    private ViewPager.OnPageChangeListener m_onPageChangeListener;

    public SlidingTabView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        m_layoutTab = new LinearLayout(context);
        m_layoutTab.setOrientation(LinearLayout.HORIZONTAL);
        m_layoutTab.setGravity(Gravity.CENTER);

        m_viewPager = new ScrollViewPager(context);
        // FragmentPagerAdapter tags its fragments with the pager's view id, so the pager needs an
        // id before it holds fragments.
        m_viewPager.setId(2016);

        m_listPagerItem = new ArrayList<Fragment>();

        // The pager takes all spare height (height 0, weight 1), and the tab strip sits below it.
        addView(m_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(m_layoutTab, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        m_listTabItem = new ArrayList<TextView>();
        m_listTabItemText = new ArrayList<String>();
        m_listTabItemDrawable = new ArrayList<Drawable>();
        boolean bRet = this.context instanceof FragmentActivity;
        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        FragmentActivity fa = (FragmentActivity) this.context;
        FragmentManager fm = fa.getSupportFragmentManager();
        m_fragmentPagerAdapter = new AbFragmentPagerAdapter(fm, m_listPagerItem);
        m_viewPager.setAdapter(m_fragmentPagerAdapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Keeps up to three pages on each side of the current one alive, so their fragments' views
        // are not torn down while switching between nearby tabs.
        m_viewPager.setOffscreenPageLimit(3);
    }

    /**
     * When false, swipes no longer change pages, but setCurrentItem still does.
     */
    public void setIsCanScroll(boolean isCanScroll) {
        m_viewPager.setIsCanScroll(isCanScroll);
    }

    /**
     * Styles each tab as selected or not and moves the pager to index. With pair icons, selecting
     * tab 1 of 3 gives it icon 3 and the other tabs icons 0 and 4; with one icon per tab, only the
     * selected tab's icon is set. Moving the pager fires onPageSelected, which calls back here;
     * that nested call does not fire again, because the pager is already on that page.
     */
    public void setCurrentItem(int index) {
        if (m_viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        m_s32SelectedTabIndex = index;
        final int tabCount = m_layoutTab.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Every child of the tab strip is an AbTabItemView built by addTab.
            AbTabItemView child = (AbTabItemView) m_layoutTab.getChildAt(i);
            final boolean isSelected = (i == index);
            child.setSelected(isSelected);
            if (isSelected) {
                child.setTabTextColor(m_s32TabSelectColor);
                if (m_s32TabBackgroundResource != -1) {
                    child.setTabBackgroundResource(m_s32TabBackgroundResource);
                }
                // 选中加入有色背景图标
                if (m_listTabItemDrawable.size() >= tabCount * 2) {
                    child.setTabCompoundDrawables(null, m_listTabItemDrawable.get(index * 2 + 1),
                            null, null);
                } else if (m_listTabItemDrawable.size() >= tabCount) {
                    child.setTabCompoundDrawables(null, m_listTabItemDrawable.get(index), null, null);
                }
                m_viewPager.setCurrentItem(index);
            } else {
                if (m_s32TabBackgroundResource != -1) {
                    // Cleared only when a selected background is configured, so otherwise a tab
                    // keeps its own background.
                    child.setBackgroundDrawable(null);
                }
                // 非选中加入无色背景图标
                if (m_listTabItemDrawable.size() >= tabCount * 2) {
                    child.setTabCompoundDrawables(null, m_listTabItemDrawable.get(i * 2), null, null);
                }
                child.setTabTextColor(m_s32TabTextColor);
            }
        }
    }

    /**
     * 描述：页卡切换监听. <br>
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        m_onPageChangeListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTabBackgroundResource(int s32ResId) {
        m_s32TabBackgroundResource = s32ResId;
    }

    public void setTabLayoutBackgroundResource(int s32ResId) {
        m_layoutTab.setBackgroundResource(s32ResId);

    }

    public void setTabBackgroundColor(int s32ResId) {
        m_layoutTab.setBackgroundColor(s32ResId);
    }


    public int getTabTextSize() {
        return m_s32TabTextSize;
    }

    /**
     * 描述：设置Tab字体的大小.
     * @param size
     */
    public void setTabTextSize(int size) {
        m_s32TabTextSize = size;
    }

    /**
     * 描述：设置Tab字体的颜色.
     * @param v
     */
    public void setTabTextColor(int v) {
        m_s32TabTextColor = v;
    }

    /**
     * 描述：设置Tab字体选中的颜色.
     * @param v
     */
    public void setTabSelectColor(int v) {
        m_s32TabSelectColor = v;
    }

    /**
     * 描述：增加一个Tab项. <br>
     * @param str_tab_text
     */
    private void addTab(String str_tab_text, int index) {
        addTab(str_tab_text, index, null);
    }

    /**
     * 描述：增加一个Tab项. <br>
     * @param str_tab_text
     */
    private void addTab(String str_tab_text, int index, Drawable drawable) {
        // The icon goes above the text. Color and size come from the current settings, and the
        // stored index is what a click passes to setCurrentItem.
        AbTabItemView view = new AbTabItemView(context);
        if (drawable != null) {
            view.setTabCompoundDrawables(null, drawable, null, null);
        }
        view.setTabTextColor(m_s32TabTextColor);
        view.setTabTextSize(m_s32TabTextSize);
        view.init(index, str_tab_text);
        m_listTabItem.add(view.getTextView());

        view.setOnClickListener(mTabClickListener);
        // Width 0 with weight 1 gives every tab an equal share of the strip.
        m_layoutTab.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }

    /**
     * 描述：修改绑定的adapter. <br>
     */
    public void notifyTabDataSetChanged() {
        // 清除Tab
        m_layoutTab.removeAllViews();
        m_listTabItem.clear();
        // 重新设置数据
        int count = m_fragmentPagerAdapter.getCount();
        // The tab count comes from the adapter, so the text list must hold at least as many
        // entries as there are fragments. Each tab starts with its unselected icon: 2i with pairs,
        // i with one icon per tab.
        for (int i = 0; i < count; i++) {
            if (m_listTabItemDrawable.size() >= count * 2) {
                addTab(m_listTabItemText.get(i), i, m_listTabItemDrawable.get(i * 2));
            } else if (m_listTabItemDrawable.size() >= count) {
                addTab(m_listTabItemText.get(i), i, m_listTabItemDrawable.get(i));
            } else {
                addTab(m_listTabItemText.get(i), i);
            }
        }
        // An index at or above count is pulled back to the last tab, e.g. 5 with 3 tabs becomes 2.
        if (m_s32SelectedTabIndex >= count) {
            m_s32SelectedTabIndex = Math.max(count - 1, 0);
        }
        // Restyles the tabs and moves the pager; with zero tabs the loop does nothing.
        setCurrentItem(m_s32SelectedTabIndex);
        requestLayout();
    }

    /**
     * Reads the index stored in the tab view, so after a rebuild clicks follow the new positions.
     */
    private View.OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            AbTabItemView tabView = (AbTabItemView) view;
            setCurrentItem(tabView.getIndex());
        }
    };

    /**
     * 描述：增加视图.
     * @param views
     */
    public void addItemViews(List<String> strTabNames, List<Fragment> views) {
        // Texts and fragments must match in length and order; both lists are appended to, not
        // replaced.
        m_listTabItemText.addAll(strTabNames);
        m_listPagerItem.addAll(views);
        m_fragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    public void addItemViews(List<String> strTabNames, List<Fragment> views, List<Drawable> drawable) {
        m_listTabItemText.addAll(strTabNames);
        m_listPagerItem.addAll(views);
        // Drawables may be one per tab, or normal/selected pairs in that order.
        m_listTabItemDrawable.addAll(drawable);
        m_fragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * 描述：增加一个显示的视图.
     * @param view
     */
    public void addItemView(String strTabNames, Fragment view) {
        m_listTabItemText.add(strTabNames);
        m_listPagerItem.add(view);
        m_fragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * 描述：增加一个显示的视图.
     * @param view
     */
    public void addItemView(String strTabNames, Fragment view, Drawable drawable, Drawable drawableClick) {
        m_listTabItemText.add(strTabNames);
        m_listPagerItem.add(view);
        // Appends the normal icon and then the clicked icon, which keeps the pair layout as long
        // as every tab is added this way.
        m_listTabItemDrawable.add(drawable);
        m_listTabItemDrawable.add(drawableClick);
        m_fragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * 描述：删除某一个.
     * @param index
     */
    public void removeItemView(int index) {
        // index must be a valid tab index, or the list removals throw
        // IndexOutOfBoundsException.
        m_layoutTab.removeViewAt(index);
        m_listPagerItem.remove(index);
        m_listTabItem.remove(index);
        m_listTabItemText.remove(index);
        // Adds the removed tab back to get the count the icon list was laid out for. Example: 3
        // tabs with 6 icons; after one removal the size is 2, so the count is 3, and 6 >= 6 picks
        // the pair branch.
        int s32TabCount = m_listPagerItem.size() + 1;
        if (m_listTabItemDrawable.size() >= s32TabCount * 2) {
            // Removes the higher index first so the lower one has not shifted yet; for index 1
            // that removes icon 3, then icon 2.
            m_listTabItemDrawable.remove(index * 2 + 1);
            m_listTabItemDrawable.remove(index * 2);
        } else if (m_listTabItemDrawable.size() >= s32TabCount) {
            m_listTabItemDrawable.remove(index);
        }
        m_fragmentPagerAdapter.notifyDataSetChanged();
        // The rebuild renumbers the remaining tabs, so their stored indices match their new
        // positions.
        notifyTabDataSetChanged();
    }

    /**
     * 描述：删除所有.
     */
    public void removeAllItemViews() {
        // After clearing, the rebuild makes no tabs and sets the selected index to 0.
        m_layoutTab.removeAllViews();
        m_listPagerItem.clear();
        m_listTabItem.clear();
        m_listTabItemText.clear();
        m_listTabItemDrawable.clear();
        m_fragmentPagerAdapter.notifyDataSetChanged();
        notifyTabDataSetChanged();
    }

    /**
     * 描述：自定义ViewPager，可禁止滑动.
     */
    public class ScrollViewPager extends ViewPager {

        // 是否可以滚动
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setIsCanScroll(boolean is) {
            m_bIsCanScroll = is;
        }

        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false without calling super means the pager neither drags nor consumes the
            // touch, so swipes are ignored while disabled; onInterceptTouchEvent does the same, so
            // touches go on to child views.
            if (m_bIsCanScroll) {
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        }

        @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
            super.setCurrentItem(item, smoothScroll);
        }

        @Override
        public void setCurrentItem(int item) {
            super.setCurrentItem(item);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(event);
            } else {
                return false;
            }
        }

    }

    /**
     * 描述：页卡切换监听.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public MyOnPageChangeListener() {
            super();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // 改变Tab状态
            setCurrentItem(index);
        }
    }

    /**
     * 自定义FragmentPagerAdapter.
     */
    public class AbFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list object as the outer m_listPagerItem, so the outer class's edits are seen
         * here.
         */
        private ArrayList<Fragment> m_fragmentList = null;

        /**
         * @param fm
         * @param fragmentList
         */
        public AbFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            m_fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return m_fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end returns the first fragment instead of indexing out of range.
            if (position < m_fragmentList.size()) {
                return m_fragmentList.get(position);
            } else {
                return m_fragmentList.get(0);
            }
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names each fragment by its item id. An id taken from the
            // fragment object's identity lets a fragment keep its name when its position shifts
            // after a removal.
            return System.identityHashCode(getItem(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for a fragment no longer in the list makes the pager drop its page on
            // notifyDataSetChanged. For a fragment still present, its current index lets a moved
            // page follow it.
            int position = m_fragmentList.indexOf(object);
            return position >= 0 ? position : POSITION_NONE;
        }
    }

    /**
     * 描述：自定义组合Tab.
     */
    public class AbTabItemView extends LinearLayout {

        private Context m_context;
        private TextView m_textView;
        private int m_s32Index;

        public AbTabItemView(Context context) {
            this(context, null);

        }

        public AbTabItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(LinearLayout.HORIZONTAL);

            this.m_context = context;
            m_textView = new TextView(context);
            // The text fills the tab, centred horizontally on a single line.
            m_textView.setGravity(Gravity.CENTER_HORIZONTAL);
            m_textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            m_textView.setFocusable(true);
            m_textView.setSingleLine();
            addView(m_textView);
        }

        /**
         * 描述：初始化数据.
         * @param index
         * @param tabText
         */
        public void init(int index, String tabText) {
            // This index is what the click listener passes to setCurrentItem.
            this.m_s32Index = index;
            this.m_textView.setText(tabText);
        }

        public int getIndex() {
            return m_s32Index;
        }

        /**
         * 描述：获取TextView.
         * @return
         */
        public TextView getTextView() {
            return m_textView;
        }

        /**
         * 描述：设置Tab字体的大小.
         * @param size
         */
        public void setTabTextSize(int size) {
            m_textView.setTextSize(size);
        }

        /**
         * 描述：设置Tab字体的颜色.
         * @param v
         */
        public void setTabTextColor(int v) {
            m_textView.setTextColor(v);
        }

        /**
         * 描述：设置Tab字体的图标.
         * @param l
         * @param t
         * @param r
         * @param b
         */
        public void setTabCompoundDrawables(Drawable l, Drawable t, Drawable r, Drawable b) {
            // setCompoundDrawables expects the drawables to already have bounds, so each non-null
            // one is first sized to its intrinsic width and height.
            if (l != null) {
                l.setBounds(0, 0, l.getIntrinsicWidth(), l.getIntrinsicHeight());
            }
            if (t != null) {
                t.setBounds(0, 0, t.getIntrinsicWidth(), t.getIntrinsicHeight());// 设置图片宽和高
            }
            if (r != null) {
                r.setBounds(0, 0, r.getIntrinsicWidth(), r.getIntrinsicHeight());// 设置图片宽和高
            }
            if (b != null) {
                b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());// 设置图片宽和高
            }
            m_textView.setCompoundDrawables(l, t, r, b);//设置图片位置
        }

        /**
         * 描述：设置Tab背景.
         * @param s32ResId
         */
        public void setTabBackgroundResource(int s32ResId) {
            setBackgroundResource(s32ResId);
        }

        /**
         * 描述：设置Tab背景.
         * @param drawable
         */
        public void setTabBackgroundDrawable(Drawable drawable) {
            setBackgroundDrawable(drawable);
        }

    }

    public ViewPager getViewPager() {
        return m_viewPager;
    }


    public void setTabPadding(int left, int top, int right, int bottom) {
        // Pads only the tabs that exist now; a rebuild creates new TextViews without this padding.
        for (int i = 0; i < m_listTabItem.size(); i++) {
            (m_listTabItem.get(i)).setPadding(left, top, right, bottom);
        }
    }
}
