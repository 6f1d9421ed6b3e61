/*
 * Lists Music items with a 1-based row number, title, artist and a collect icon. The title of the
 * item whose id equals selectMusicId is tinted. Tapping the icon flips that item's collect flag in
 * place and redraws its row. It then calls onSelected on the OnLoveSelectListener if the item
 * became collected, or onUnelected if it was cleared.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.audio.media_player.Music;

import java.util.List;

public class DefaultMusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {

    /**
     * -1 means no track is highlighted until setSelectedMusic is called.
     */
    private long selectMusicId = -1;
    private OnLoveSelectListener onLoveSelectListener;

    public DefaultMusicAdapter(Context context, List<Music> data) {
        super(R.layout.item_default_music, data);
        this.mContext = context;
        setNewData(data);
    }

    public long getSelectMusicId() {
        return selectMusicId;
    }

    public interface OnLoveSelectListener {
        void onSelected(Music music);

        void onUnelected(Music music);
    }

    public void setOnLoveSelectListener(OnLoveSelectListener onLoveSelectListener) {
        this.onLoveSelectListener = onLoveSelectListener;
    }

    /**
     * selectMusic must not be null, since getId is called on it directly. Every row is redrawn to
     * move the highlight.
     */
    public void setSelectedMusic(Music selectMusic) {
        this.selectMusicId = selectMusic.getId();
        notifyDataSetChanged();
    }

    public void setSelectedMusic(long musicId) {
        this.selectMusicId = musicId;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {
        if (helper == null || item == null) return;
        final int pos = helper.getLayoutPosition();
        final ImageView musicLoveSelectIv = helper.getView(R.id.music_state_iv);
        final TextView tvMusicName = helper.getView(R.id.tv_music_name);
        final TextView tvMusicArtist = helper.getView(R.id.tv_music_artist);
        final TextView tv_music_num = helper.getView(R.id.tv_music_num);

        // Each bind overwrites the row position stored on the icon, so the click handler reads the
        // position that the recycled view currently shows.
        musicLoveSelectIv.setTag(pos);
        tvMusicName.setSelected(item.isSelected());
        musicLoveSelectIv.setImageResource(item.isCollect() ? R.mipmap.ic_collected : R.mipmap.ic_uncollected);

        // Compares ids rather than objects, so a new Music instance with the same id still shows
        // as current.
        tvMusicName.setTextColor(mContext.getResources().getColor(item.getId() == selectMusicId ?
                R.color.default_music_seek_bar : R.color.text_black));
        musicLoveSelectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                Music music = getItem(pos);
                if (music != null) {
                    // The flag flips and the row redraws even when no listener is registered.
                    music.setCollect(!music.isCollect());
                    notifyItemChanged(pos);
                    if (onLoveSelectListener == null) return;
                    if (music.isCollect()) {
                        onLoveSelectListener.onSelected(music);
                    } else {
                        onLoveSelectListener.onUnelected(music);
                    }
                }

            }
        });
        tvMusicName.setText(item.getTitle());
        tvMusicArtist.setText(item.getArtist());
        // pos is zero-based, so the first row shows "1".
        tv_music_num.setText(String.valueOf(pos + 1));
    }

}
