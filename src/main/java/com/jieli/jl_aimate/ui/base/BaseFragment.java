/*
 * Base fragment that fetches the shared MainApplication in onAttach, so subclasses can use
 * mApplication from attachment onward.
 */
package com.jieli.jl_aimate.ui.base;

import android.content.Context;

import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.jl_aimate.MainApplication;

public class BaseFragment extends CommonFragment {
    protected MainApplication mApplication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mApplication = MainApplication.getApplication();
    }
}
