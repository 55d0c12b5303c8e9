/*
 * Lets the user pick the alarm sound from audio files on the device and keeps the chosen file
 * path. onCreate queries the media store into two parallel lists: Music objects, and name/artist
 * maps for the list adapter. It also builds a three-option popup and shows the saved path from
 * SystemResourceUtil. Tapping a track stores its path in strSelectPath and toggles the popup, and
 * the popup options either show that path or reset it to an empty string. onStop saves
 * strSelectPath whenever it is not null.
 */
package com.belmemex;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tech.custom.PopupListView;
import com.tech.util.SystemResourceUtil;
import com.tech.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSettingAlarmSoundActivity extends MaBaseActivity {
    private final String TAG = "Activity_" + getClass().getSimpleName();
    private ListView m_listView;
    private TextView mSelectedMusic;
    private PopupListView m_layoutPopup;
    private ListView mPopupListView;
    private View m_viewMask;    // 背景半透明提示

    /**
     * mMusicList and mList are filled in the same loop and order, so a row position in the list
     * view indexes the same track in both.
     */
    private List<Music> mMusicList = new ArrayList<Music>();
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    // 在onStop()，保存地址
    private String strSelectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_select_alarm_music);
        m_listView = (ListView) findViewById(R.id.lv_list);

        mSelectedMusic = (TextView) findViewById(R.id.tv_select_music);

        m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
        m_viewMask = findViewById(R.id.view_mask);
        // The mask and the back button share m_clickListener, which tells them apart by view id.
        ViewUtil.setViewListener(this, R.id.view_mask, m_clickListener);
        ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);

        initMusicList();
        InitPopupView();  // 弹出列表选项
        // Read after the popup is set up. It starts as the saved path and is replaced by track
        // taps and by the default option.
        strSelectPath =  SystemResourceUtil.getAlarmSoundPath();

        mSelectedMusic.setText(getString(R.string.alarm_sound_name) + ":" + strSelectPath);
    }

    View.OnClickListener m_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back://点击返回
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.view_mask:
                    // Tapping the semi-transparent mask closes the popup if it is open. The
                    // popup's status listener then hides the mask again.
                    if (m_layoutPopup.isShow())
                        m_layoutPopup.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        // Saved on every stop, so the current path is kept however the screen is left. Null is
        // skipped, while an empty string is saved.
        if(strSelectPath != null) {
            SystemResourceUtil.saveAlarmSoundPath(this, strSelectPath);
        }
        super.onStop();
    }

    public void initMusicList() {
        String[] mMusicListColumn = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA
        };

        // 查询音乐列表
        Cursor mMusicCursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mMusicListColumn, null/* selection */, null/* selectionArgs */,  null/* sortOrder */);

        while (mMusicCursor != null && mMusicCursor.moveToNext()) {
            Music music = new Music();
            // Column indexes follow the projection order: 1 is the display name, 2 the title, 3
            // the duration, 4 the artist and 5 the file path.
            music.setFilename(mMusicCursor.getString(1));
            music.setTitle(mMusicCursor.getString(2));
            music.setDuration(mMusicCursor.getInt(3));
            music.setArtist(mMusicCursor.getString(4));
            music.setData(mMusicCursor.getString(5));
            this.mMusicList.add(music);

            Map<String, Object> musicData = new HashMap<String, Object>();
            // The map keys "name" and "artist" must match the from array of the SimpleAdapter
            // below.
            musicData.put("name", mMusicCursor.getString(1));
            musicData.put("artist", mMusicCursor.getString(4));
            mList.add(musicData);
        }
        if (mMusicCursor != null) {
            mMusicCursor.close();
        }

        SimpleAdapter adapter = new SimpleAdapter(this, this.mList,
                R.layout.item_music, new String[] { "name","artist" },
                new int[] { R.id.tv_name ,R.id.tv_artist});

        //设置音乐列表
        m_listView.setAdapter(adapter);
        // Highlights the selected row with the replay_channel_selected color.
        m_listView.setSelector(new ColorDrawable(getResources().getColor(R.color.replay_channel_selected)));
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 设置音乐路径
                strSelectPath = mMusicList.get(position).getData();
                if (m_layoutPopup.isShow())
                    m_layoutPopup.dismiss();
                else
                    m_layoutPopup.show();
            }
        });
    }

    /**
     * 定义一个音乐类，后面会用到。作为音乐数据的实体
     */
    public class Music {
        private String Title;
        private int duration;
        private String artist;
        private String filename;
        private String location;

        public String getFilename() {
            return filename;
        }
        public void setFilename(String filename) {
            this.filename = filename;
        }
        public String getTitle() {
            return Title;
        }
        public void setTitle(String title) {
            Title = title;
        }
        public int getDuration() {
            return duration;
        }
        public void setDuration(int duration) {
            this.duration = duration;
        }
        public String getArtist() {
            return artist;
        }
        public void setArtist(String artist) {
            this.artist = artist;
        }
        /**
         * getData and setData read and write the location field, which holds the track's file path
         * from the DATA column.
         */
        public String getData() {
            return location;
        }
        public void setData(String data) {
            this.location = data;
        }
    }

    /**
     * Formats milliseconds as minutes and seconds, padding values below 10 with a leading zero.
     * For example, 125000 gives 2 minutes and 5 seconds, "02:05". Minutes are not wrapped into
     * hours, so 6000000 gives "100:00".
     */
    public static String makeTimeString(long milliSecs) {
        StringBuffer sb = new StringBuffer();
        long m = milliSecs / (60 * 1000);
        sb.append(m<10?"0"+m:m).append(":");
        long s = (milliSecs % (60 * 1000))/1000;
        sb.append(s<10?"0"+s:s);
        return sb.toString();
    }

    /**
     * Fills the popup list with three options in this order: set the sound, default sound and
     * cancel. Their positions 0, 1 and 2 drive m_itemListener.
     */
    private void InitPopupView() {
        mPopupListView = m_layoutPopup.getListView();
        List<Map<String, Object>> arraySource = new ArrayList<Map<String, Object>>();

        Map<String, Object> item0 = new HashMap<String, Object>();
        item0.put("name", getString(R.string.alarm_sound_setting));
        arraySource.add(item0);

        Map<String, Object> item3 = new HashMap<String, Object>();
        item3.put("name", getString(R.string.alarm_sound_default));
        arraySource.add(item3);

        Map<String, Object> item4 = new HashMap<String, Object>();
        item4.put("name", getString(R.string.all_cancel));
        arraySource.add(item4);

        SimpleAdapter adapter = new SimpleAdapter(this, arraySource, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
        mPopupListView.setAdapter(adapter);
        mPopupListView.setOnItemClickListener(m_itemListener);

        // The mask follows the popup: it is shown when the popup opens and hidden when the popup
        // is dismissed.
        m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener() {
            @Override
            public void onShow() {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss() {
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }

    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes first for every option. When the parent view has the lv_list id,
            // option 0 shows strSelectPath as the selection, and option 1 empties the path, shows
            // it and saves it at once. Any other position changes nothing.
            m_layoutPopup.dismiss();
            if (parent.getId() == R.id.lv_list) {
                switch (position) {
                    case 0:
                        mSelectedMusic.setText(getString(R.string.alarm_sound_name) + ":" + strSelectPath);
                        break;
                    case 1:
                        strSelectPath = "";
                        mSelectedMusic.setText(getString(R.string.alarm_sound_name) + ":" + strSelectPath);
                        if(strSelectPath != null) {
                            SystemResourceUtil.saveAlarmSoundPath(MaSettingAlarmSoundActivity.this, strSelectPath);
                        }
                        break;
                }
            }
        }
    };
}
