/*
 * Browses the music files and folders on a device, using navigation helpers and fields inherited
 * from AbstractDeviceResFragment. Touching a regular file plays it and touching anything else
 * enters it as a directory. Touching the path label or back icon goes up one level unless the path
 * reads "root/". Touching the device name calls nextDevice. Directory listings arrive in pages
 * through handleDirCallback, which appends them to the adapter and tells the adapter whether more
 * pages may follow.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.adapters.DefaultDeviceResAdapter;
import com.jieli.bluetooth.RCSPUtil;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;

import java.util.List;

/**
 * 用于浏览设备资源音乐的fragment
 */
public class DefaultMergeDeviceResFragment extends AbstractDeviceResFragment {
    private TextView tvcurrentPath;
    private TextView tvDeviceName;
    private TextView tvEmptyList;
    private RecyclerView rcDeviceRes;
    private ImageView ivPathback;
    private DefaultDeviceResAdapter mDefaultDeviceResAdapter;

    public static Fragment newInstance() {
        return new DefaultMergeDeviceResFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_device_res, container, false);
        findViews(root);
        initListView();
        return root;
    }

    private void findViews(View root) {
        rcDeviceRes = root.findViewById(R.id.rc_device_res_list);
        tvcurrentPath = root.findViewById(R.id.tv_device_current);
        tvDeviceName = root.findViewById(R.id.tv_device_name);
        ivPathback = root.findViewById(R.id.iv_device_current);
        tvEmptyList = root.findViewById(R.id.tv_device_card_empty_view);

        tvcurrentPath.setOnClickListener(onClickListener);
        tvDeviceName.setOnClickListener(onClickListener);
        ivPathback.setOnClickListener(onClickListener);
    }

    private void handleCurrentPathClick() {
        // The comparison ignores case, so "ROOT/" also counts as the top. A path such as
        // "root/music/" calls backToParent.
        if (!"root/".equalsIgnoreCase(tvcurrentPath.getText().toString())) backToParent();
    }

    private void handleDeviceNamePathClick() {
        nextDevice();
    }

    private void handlerListItemClick(JL_BluetoothRcspDeviceMusic.JL_FileInfoItem fileInfoItem) {
        // Anything for which isRegFile is false is passed to enterDir.
        if (fileInfoItem.isRegFile()) playFile(fileInfoItem); else enterDir(fileInfoItem);
    }

    private void initListView() {

        mDefaultDeviceResAdapter = new DefaultDeviceResAdapter();
        mDefaultDeviceResAdapter.disableLoadMoreIfNotFullPage(rcDeviceRes);
        mDefaultDeviceResAdapter.setEnableLoadMore(true);
        rcDeviceRes.setAdapter(mDefaultDeviceResAdapter);
        // The listener body is empty. The private adapter grows only through addData in
        // handleDirCallback.
        mDefaultDeviceResAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        }, rcDeviceRes);
        mDefaultDeviceResAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes straight into the adapter's data, which handleDirCallback
                // builds.
                handlerListItemClick(mDefaultDeviceResAdapter.getItem(position));
            }
        });
        rcDeviceRes.setHasFixedSize(true);
        rcDeviceRes.setLayoutManager(new LinearLayoutManager(getContext()));
        rcDeviceRes.addItemDecoration(new CommonDecoration(getContext(), LinearLayoutManager.VERTICAL, Color.GRAY, 1));
    }

    @Override
    protected void handleDirCallback(JL_BluetoothRcspDeviceMusic.JL_DevicePath path, List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> items, byte deviceIndex, boolean isEnd) {
        // Pages tagged with another device index are dropped, so a late reply from a device the
        // user has left is never mixed into the list.
        if (currentDeviceIndex != deviceIndex) {
            return;
        }
        // addData appends rather than replaces, so successive pages of one directory accumulate in
        // order.
        mDefaultDeviceResAdapter.addData(items);
        // loadMoreEnd marks the list complete and stops further load-more requests.
        // loadMoreComplete lets the adapter ask again when the user scrolls to the end.
        if (isEnd) {
            mDefaultDeviceResAdapter.loadMoreEnd();
        } else {
            mDefaultDeviceResAdapter.loadMoreComplete();
        }
    }

    @Override
    protected void onDeviceIndexChange(byte deviceIndex) {
        Logcat.i(TAG , "onDeviceIndexChange-----------deviceIndex="+deviceIndex);
        // This writes the inherited deviceIndex field, not currentDeviceIndex, which
        // handleDirCallback checks.
        this.deviceIndex = deviceIndex;
        tvDeviceName.setText(RCSPUtil.getDeviceNameByIndex(deviceIndex));
    }

    /**
     * A single listener serves three views and dispatches on view identity. The path text and the
     * back icon do the same thing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvcurrentPath || v == ivPathback) {
                handleCurrentPathClick();
            } else if (v == tvDeviceName) {
                handleDeviceNamePathClick();
            }
        }
    };


}
