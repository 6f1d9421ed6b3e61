/*
 * Shows a second-level skill list chosen by a title passed in the fragment arguments.
 * onActivityCreated reads "skills_title", puts it in the host's top bar and maps it to one of four
 * string-array resources. initListView then turns each array entry into an ItemBean with an icon
 * and a fixed example phrase, and hands the list to a new SkillAdapter. A missing or empty title,
 * or one that matches no known category, leaves the list empty.
 */
package com.jieli.jl_aimate.ui.skills;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jieli.jl_aimate.bean.ItemBean;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.adapter.SkillAdapter;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 二级模块界面
 */
public class SkillSubFragment extends BaseFragment {
    /**
     * Bound in onCreateView and filled only by initListView.
     */
    private ListView mListView;
    private SkillAdapter mListAdapter;

    public static SkillSubFragment newInstance() {
        return new SkillSubFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skill_sub, container, false);
        mListView = view.findViewById(R.id.skill_sub_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getBundle comes from the base class; when it returns null neither the title nor the list
        // is set.
        Bundle arguments = getBundle();
        if (arguments != null) {
            String title = arguments.getString("skills_title");
            // An empty title skips both the top bar update and the list; the cast below requires
            // the host to be a GenericActivity.
            if (!TextUtils.isEmpty(title)) {
                ((GenericActivity) getActivity()).updateTopBar(title);
                initListView(getArrayId(title));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 获取对应的列表id
     *
     * @param title 标题
     * @return 列表id
     */
    private int getArrayId(String title) {
        // Matches the title against the localized category strings, so the argument must carry
        // exactly one of them; the R.string.tool text, for example, yields R.array.tool_list. Any
        // other title returns 0.
        if (getString(R.string.life).equals(title)) {
            return R.array.life_list;
        } else if (getString(R.string.education).equals(title)) {
            return R.array.education_list;
        } else if (getString(R.string.tool).equals(title)) {
            return R.array.tool_list;
        } else if (getString(R.string.entertainment).equals(title)) {
            return R.array.entertainment_list;
        }
        return 0;
    }

    /**
     * 初始化二级列表
     */
    private void initListView(int listId) {
        // 0 is the not-found result of getArrayId; getStringArray with id 0 would throw
        // Resources.NotFoundException.
        if (listId == 0) {
            return;
        }
        String[] skillList = getResources().getStringArray(listId);
        List<ItemBean> itemBeans = new ArrayList<>();
        for (String itemString : skillList) {
            ItemBean item = new ItemBean();
            item.setTitle(itemString);
            // Every list entry gets type 1, unlike the type-0 grid entries built in
            // SkillsFragment.
            item.setType(1);
            // draw stays 0 when the entry matches none of the skill names below, so such entries
            // are stored with resId 0 and no content.
            int draw = 0;
            // Each branch matches the entry against one localized skill name and assigns its icon
            // and a fixed example phrase as content; the first match wins.
            if (getString(R.string.alarm).equals(itemString)) {
                draw = R.mipmap.ic_alarm_round;
                item.setContent("明天早上7点半叫我起床");
            } else if (getString(R.string.weather).equals(itemString)) {
                draw = R.mipmap.ic_weather_round;
                item.setContent("今天天气怎么样");
            } else if (getString(R.string.memorandum).equals(itemString)) {
                draw = R.mipmap.ic_memorandum_round;
                item.setContent("记一下，明天妈妈生日");
            } else if (getString(R.string.travel).equals(itemString)) {
                draw = R.mipmap.ic_travel_round;
                item.setContent("到公司的路堵吗");
            } else if (getString(R.string.time).equals(itemString)) {
                draw = R.mipmap.ic_time_round;
                item.setContent("现在几点了");
            } else if (getString(R.string.listen_voice).equals(itemString)) {
                draw = R.mipmap.ic_listen_music;
                item.setContent("下雨的声音是怎么样的");
            } else if (getString(R.string.translation).equals(itemString)) {
                draw = R.mipmap.ic_translate_round;
                item.setContent("苹果英语怎么说");
            } else if (getString(R.string.player_control).equals(itemString)) {
                draw = R.mipmap.ic_player_control;
                item.setContent("音乐声音大一点");
            } else if (getString(R.string.calculation).equals(itemString)) {
                draw = R.mipmap.ic_calculation_round;
                item.setContent("3加5等于几");
            } else if (getString(R.string.search).equals(itemString)) {
                draw = R.mipmap.ic_baike_round;
                item.setContent("比特币是什么");
            } else if (getString(R.string.music).equals(itemString)) {
                draw = R.mipmap.ic_music_round;
                item.setContent("播放张学友的歌");
            } else if (getString(R.string.joke).equals(itemString)) {
                draw = R.mipmap.ic_joke_round;
                item.setContent("讲个笑话");
            } else if (getString(R.string.radio).equals(itemString)) {
                draw = R.mipmap.ic_radio_round;
                item.setContent("来一段相声");
            }
            item.setResId(draw);
            itemBeans.add(item);
        }

        // A new adapter is created on each call, so calling initListView again replaces the list
        // rather than appending to it.
        mListAdapter = new SkillAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        mListAdapter.addAll(itemBeans);
        mListAdapter.notifyDataSetChanged();
    }

}
