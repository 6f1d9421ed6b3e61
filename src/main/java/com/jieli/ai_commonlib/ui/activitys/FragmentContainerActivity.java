/*
 * Hosts one of a fixed set of fragments, chosen by a string tag in the launch Intent, under a
 * shared top bar whose title and left and right icons the hosted fragment can change. Callers
 * start it through toFragmentByTag, which stores the tag and an optional Bundle under the
 * "fragment_tag" and "bundle_data" extras. onCreate reads them back, and switchFragmentByTag
 * reuses or builds the fragment and places it in the generic container. Clicks on the two bar
 * icons go to listeners that a fragment registers through the setters; with no listener set, the
 * left icon falls back to back navigation.
 */
package com.jieli.ai_commonlib.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.base.CommonActivity;
import com.jieli.ai_commonlib.ui.fragments.DefaultBluetoothFragment;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmListFrament;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmSettingFragment;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.utils.SystemUtil;

public class FragmentContainerActivity extends CommonActivity {

    private String TAG = "GenericActivity";

    private View.OnClickListener rightClickListener;
    private View.OnClickListener leftClickListener;
    private ImageView leftIv, rightIv;

    /**
     * Launches with a null Bundle, so switchFragmentByTag skips setBundle for the fragment.
     */
    public static void toFragmentByTag(Context context, String tag) {
        toFragmentByTag(context, tag, null);
    }

    /**
     * The tag must equal the simple class name of a supported fragment, for example
     * DefaultBluetoothFragment.class.getSimpleName(); if no fragment is registered under that tag,
     * any other value leaves the container empty.
     */
    public static void toFragmentByTag(Context context, String tag, Bundle bundle) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment_tag", tag);
        intent.putExtra("bundle_data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_comtainer);
        SystemUtil.setImmersiveStateBar(getWindow(), false);
        rightIv = findViewById(R.id.iv_common_top_right);
        leftIv = findViewById(R.id.iv_common_top_left);
        // Both icons start visible, and a fragment hides them through setLeftViewVisibable or
        // setRightViewVisibable.
        rightIv.setVisibility(View.VISIBLE);
        leftIv.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (null != intent) {
            String fragmentTag = intent.getStringExtra("fragment_tag");
            Bundle bundle = intent.getBundleExtra("bundle_data");
            switchFragmentByTag(fragmentTag, bundle);
        }
        // These wrappers read the listener fields at click time, so listeners registered after
        // onCreate still take effect.
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null)
                    rightClickListener.onClick(v);
            }
        });

        // With no left listener registered, the left icon acts as a back button.
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null)
                    leftClickListener.onClick(v);
                else
                    onBackPressed();
            }
        });

    }


    /**
     * Looks up a fragment already registered under the tag first, so an existing instance is
     * reused rather than duplicated, and builds a new one only for the three known tags. An
     * unknown tag with no existing fragment leaves fragment null, and nothing is shown. The cast
     * assumes anything found under the tag is a Jl_BaseFragment.
     */
    private void switchFragmentByTag(String tag, Bundle bundle) {
        Jl_BaseFragment fragment = (Jl_BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (DefaultAlarmListFrament.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = DefaultAlarmListFrament.newInstance();
            }
        } else if (DefaultAlarmSettingFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = DefaultAlarmSettingFragment.newInstance();
            }
        } else if (DefaultBluetoothFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = DefaultBluetoothFragment.newInstance();
            }
        }

        if (fragment != null) {
            // The bundle reaches the fragment before changeFragment places it, and the same tag is
            // passed along with it.
            if (bundle != null) fragment.setBundle(bundle);
            changeFragment(R.id.generic_container, fragment, tag);
        }
    }


    public void setTitle(String title) {
        // Returns early once the activity is destroyed. A null or empty title is ignored, so the
        // previous title stays.
        if (isDestroyed()) return;
        TextView tvCommonTitle = findViewById(R.id.tv_common_top_title);
        if (tvCommonTitle != null && !TextUtils.isEmpty(title)) {
            tvCommonTitle.setSelected(true);
            tvCommonTitle.setText(title);
        }
    }


    /**
     * Does the same update as setTitle but without the isDestroyed guard.
     */
    public void updateTitle(String title) {
        TextView tvCommonTitle = findViewById(R.id.tv_common_top_title);
        if (tvCommonTitle != null && !TextUtils.isEmpty(title)) {
            tvCommonTitle.setSelected(true);
            tvCommonTitle.setText(title);
        }
    }


    public void updateLeftViewIcon(int intRes) {
        // leftIv is assigned only in onCreate, so calls made before that are ignored.
        if (leftIv != null) {
            leftIv.setImageResource(intRes);
        }
    }

    public void setLeftViewVisibable(int visibility) {
        if (leftIv != null) leftIv.setVisibility(visibility);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener; passing null restores the back-navigation fallback.
        this.leftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        // Passing null makes the right icon do nothing when clicked.
        this.rightClickListener = listener;
    }

    public void updateRightViewIcon(int intRes) {
        // Ignored before onCreate has assigned rightIv.
        if (rightIv != null) {
            rightIv.setImageResource(intRes);
        }
    }


    public void setRightViewVisibable(int visibility) {
        if (rightIv != null) rightIv.setVisibility(visibility);
    }


}
