/*
 * Hosts the default device list inside this fragment's container layout. The view comes from a
 * layout resource, and once the activity is created a fresh DefaultDeviceListFragment, tagged with
 * its simple class name, is handed to changeFragment for the container. onCreate first reads the
 * shared RCSP object from the application, so the host's application must be a
 * BluetoothApplication.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

public class DefaultIndependentDeviceResMergeFragment extends CommonFragment {
    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    public static DefaultIndependentDeviceResMergeFragment newInstance() {
        return new DefaultIndependentDeviceResMergeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_independent_device_res_merge, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // changeFragment runs before super.onActivityCreated, so the child is requested on every
        // activity creation, including after a configuration change.
        changeFragment(R.id.fl_default_device_contain, DefaultDeviceListFragment.newInstance(), DefaultDeviceListFragment.class.getSimpleName());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the application is of another type; getActivity()
        // is non-null here because onCreate runs while attached.
        mJl_bluetoothRcsp = ((BluetoothApplication) getActivity().getApplication()).getJl_bluetoothRcsp();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
