/*
 * Left slide-menu list. When the activity is created, it pairs each title in leftmenu_title with
 * the icon at the same index in slidemenu_leftmenu_icon. It feeds those pairs to an ArrayAdapter
 * subclass that draws an icon-and-title row. A tap passes the row position to the host activity's
 * switchContent.
 */
package com.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.R;

public class MenuFragment extends ListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_slidemenu_leftmenu, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SampleAdapter adapter = new SampleAdapter(getActivity());

        String[] menuList = getResources().getStringArray(R.array.leftmenu_title);
        TypedArray iconArray = getResources().obtainTypedArray(R.array.slidemenu_leftmenu_icon);

        int count;

        // The ids are copied out before recycle, because a recycled TypedArray must not be read
        // again. getResourceId returns 0 for an entry that is not a resource.
        int[] iconRes = new int[iconArray.length()];
        for (count = 0; count < iconArray.length(); count++) {
            iconRes[count] = iconArray.getResourceId(count, 0);
        }
        iconArray.recycle();


        // The loop runs once per title, so the icon array must have at least that many entries or
        // this throws ArrayIndexOutOfBoundsException. Extra icons are ignored.
        for (count = 0; count < menuList.length; count++) {
            adapter.add(new SampleItem(menuList[count], iconRes[count]));
        }

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switchFragment(position);
    }

    private void switchFragment(int position) {
        // getActivity is null once the fragment is detached, so a late tap is dropped instead of
        // failing on the cast.
        if (getActivity() == null)
            return;

        // The host must be a MaMainSlideMenuActivity, or this cast throws ClassCastException.
        MaMainSlideMenuActivity mainActivity = (MaMainSlideMenuActivity) getActivity();
        mainActivity.switchContent(position);
    }

    private class SampleItem {
        public String tag;
        public int iconRes;

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }
    }

    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            // A layout id of 0 works only because getView inflates item_slidemenu_menu itself and
            // never defers to ArrayAdapter's default row.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a missing one is inflated. Icon and title are both
            // reset on every call, so reused rows never show stale items.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_slidemenu_menu, null);
            }
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView
                    .findViewById(R.id.row_title);
            title.setText(getItem(position).tag);

            return convertView;
        }

    }
}
