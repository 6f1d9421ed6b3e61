/*
 * Hosts one fragment, chosen by a tag string passed in the launch intent, under a shared top bar.
 * onCreate reads the "fragment_tag" and "bundle_data" extras and reuses the fragment already held
 * under that tag or creates one of seven known types, then places it in the generic container. The
 * Bluetooth callback is registered from onCreate to onDestroy and closes the screen when the
 * device disconnects. The music player callback is registered from onStart to onStop and drives
 * the top-right icon animation. Tapping that icon opens the music detail screen in a new instance
 * of this activity.
 */
package com.jieli.jl_aimate.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.ai_commonlib.ui.fragments.DefaultLocalMusicFragment;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.utils.SystemUtil;
import com.jieli.jl_aimate.MainApplication;
import com.jieli.jl_aimate.ui.base.BaseActivity;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.jieli.jl_aimate.ui.entertainment.MusicDetailFragment;
import com.jieli.jl_aimate.ui.entertainment.deepbrain.SkillsWebFragment;
import com.jieli.jl_aimate.ui.entertainment.oldtree.AlbumFragment;
import com.jieli.jl_aimate.ui.entertainment.oldtree.AlbumListFragment;
import com.jieli.jl_aimate.ui.settings.AboutFragment;
import com.jieli.jl_aimate.ui.skills.SkillSubFragment;
import com.youjing.aimate.R;

/**
 * 通用Activity， 适用于有顶部共用Bar的Fragment
 */
public class GenericActivity extends BaseActivity {

    /**
     * Taken from the launch intent and used both to find the fragment and to decide whether a
     * disconnect closes the screen; it stays null when the intent had no such extra.
     */
    private String fragmentTag;
    /**
     * Hidden in onCreate and made visible by the first updateRightIvAnim call; its drawable is
     * cast to AnimationDrawable there.
     */
    private ImageView rightIv;

    private String TAG = "GenericActivity";
    private JL_MediaPlayer mJL_MusicPlayer;
    /**
     * Registered on the shared JL_BluetoothRcsp instance; status values other than 2 pass through
     * to the superclass only.
     */
    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // 2: device disconnected
            if (status == 2) {
                onDeviceDisconnect();
            }
        }

    };


    /**
     * Every event refreshes the icon, and updateRightIvAnim asks the player for isPlaying itself
     * instead of relying on which event fired.
     */
    private JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            Logcat.i(TAG,"play music. zzz");
            updateRightIvAnim();  super.onMusicPlay();
        }
        @Override
        public void onMusicPause() {
            Logcat.i(TAG,"pause music >> ooo");
            updateRightIvAnim(); super.onMusicPause();
        }
        @Override
        public void onMusicCompletion() {
            updateRightIvAnim(); super.onMusicCompletion();
        }
    };



    @Override
    protected void onStart() {
        // The player is fetched again on each start, so one that the application creates later is
        // picked up on the next onStart.
        mJL_MusicPlayer = MainApplication.getApplication().getJL_MusicPlayer();
        // With no player, updateRightIvAnim is never called, so the top-right icon stays hidden
        // as set in onCreate.
        if (mJL_MusicPlayer != null) {
            mJL_MusicPlayer.registerMusicPlayerCallback(mediaPlayerCallback);
            // Brings the icon up to date straight away, because events sent while the activity was
            // stopped were not received.
            updateRightIvAnim();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Registered again by the next onStart.
        if (mJL_MusicPlayer != null) {
            mJL_MusicPlayer.unregisterMusicPlayerCallback(mediaPlayerCallback);
        }
        super.onStop();
    }


    /**
     * 页面跳转
     *
     * @param context 上下文
     * @param tag     fragment的tag
     */
    public static void toFragmentByTag(Context context, String tag) {
        toFragmentByTag(context, tag, null);
    }

    /**
     * The tag should be the simple class name of a fragment that switchFragmentByTag knows, for
     * example "AboutFragment". A null bundle is stored as a null extra and is ignored later.
     */
    public static void toFragmentByTag(Context context, String tag, Bundle bundle) {
        Intent intent = new Intent(context, GenericActivity.class);
        intent.putExtra("fragment_tag", tag);
        intent.putExtra("bundle_data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);

        SystemUtil.setImmersiveStateBar(getWindow(), false);

        rightIv = findViewById(R.id.top_right_iv);
        // Kept hidden until onStart finds a music player.
        rightIv.setVisibility(View.GONE);

        Intent intent = this.getIntent();
        if (null != intent) {
            fragmentTag = intent.getStringExtra("fragment_tag");
            Bundle bundle = intent.getBundleExtra("bundle_data");
            // After recreation the fragment manager may already hold a fragment under this tag,
            // and switchFragmentByTag reuses it instead of creating a new one.
            switchFragmentByTag(fragmentTag, bundle);
        }

        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMusicDetailFragment();
            }
        });

         // Uses the application context for the shared instance and is paired with the unregister
         // call in onDestroy.
         JL_BluetoothRcsp.instantiate(getApplicationContext()).registerBluetoothCallback(callback);
    }

    @Override
    protected void onDestroy() {
        JL_BluetoothRcsp.instantiate(getApplicationContext()).unregisterBluetoothCallback(callback);
        super.onDestroy();
    }

    private void onDeviceDisconnect() {
        // Only a screen opened with a tag closes on disconnect.
        if (!TextUtils.isEmpty(fragmentTag)) {
            finish();
        }

    }

    /**
     * Compares the tag with each class's simple name, reuses the fragment the manager already
     * holds under that tag, and otherwise calls newInstance. For example, "AlbumListFragment" with
     * nothing held yields AlbumListFragment.newInstance(). For a tag that matches no name, only an
     * already held fragment is shown; if there is none, the container stays empty.
     */
    private void switchFragmentByTag(String tag, Bundle bundle) {
        // Any fragment held under this tag must be a Jl_BaseFragment, or the cast throws
        // ClassCastException.
        Jl_BaseFragment fragment = (Jl_BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (MusicDetailFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = MusicDetailFragment.newInstance();
            }
        } else if (SkillSubFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = SkillSubFragment.newInstance();
            }
        } else if (AboutFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = AboutFragment.newInstance();
            }
        } else if (SkillsWebFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = SkillsWebFragment.newInstance();
            }
        } else if (AlbumFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = AlbumFragment.newInstance();
            }
        } else if (AlbumListFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = AlbumListFragment.newInstance();
            }
        } else if (DefaultLocalMusicFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = DefaultLocalMusicFragment.newInstance();
            }
        }

        if (fragment != null) {
            if (bundle != null) {
                // setBundle is skipped for a null bundle.
                fragment.setBundle(bundle);
            }
            changeFragment(R.id.generic_container, fragment, tag);
        }
    }


    /**
     * Public so that hosted fragments can set the title. A null or empty title leaves the current
     * text as it is. Selecting the view lets a TextView that uses marquee ellipsizing scroll a
     * long title.
     */
    public void updateTopBar(String title) {
        TextView topBarTv = findViewById(R.id.top_bar_tv);
        if (topBarTv != null && !TextUtils.isEmpty(title)) {
            topBarTv.setSelected(true);
            topBarTv.setText(title);
        }
    }

    /**
     * Shows the icon on its first call, then starts the frame animation while the player reports
     * playing and stops it otherwise. A null player counts as not playing.
     */
    public void updateRightIvAnim() {
        boolean isPlaying = mJL_MusicPlayer != null && mJL_MusicPlayer.isPlaying();
        if(rightIv!=null){
            if(rightIv.getVisibility()!=View.VISIBLE){
                rightIv.setVisibility(View.VISIBLE);
            }

            final AnimationDrawable animation;
            // If the layout gives the icon a different drawable type, the cast throws; the catch
            // logs the error and leaves the icon static.
            try {
                animation = (AnimationDrawable) rightIv.getDrawable();
                if (animation != null) {
                    if (isPlaying) {
                        animation.start();
                    } else {
                        animation.stop();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stacks a new GenericActivity on top of this one, with no bundle.
     */
    private void toMusicDetailFragment() {
        Intent intent = new Intent(this, GenericActivity.class);
        intent.putExtra("fragment_tag", MusicDetailFragment.class.getSimpleName());
        startActivity(intent);
    }


}
