/*
 * Shows the app's parameter controls and writes each change straight into the ParamSettings
 * singleton. Each control is first set from the stored value and only then given its listener, so
 * setting it up writes nothing back. The ASR/TTS and NLP groups map their buttons to 0 or 1. The
 * TTS type group maps to a button's position among the group's RadioButton children only. The two
 * checkboxes store booleans for playing stream and file data.
 */
package com.jieli.ai_commonlib.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.utils.ParamSettings;
import com.jieli.component.base.Jl_BaseActivity;

public class ParamSettingActivity extends Jl_BaseActivity {
    private CheckBox enableAppParamCB;
    private RadioGroup asrRg;
    private RadioGroup nlpRg;
    private RadioGroup ttstypeRg;
    private CheckBox playStreamSpeex;
    private CheckBox playFileSpeex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_setting);
        enableAppParamCB = findViewById(R.id.app_enable);
        // Setting the checked state before attaching the listener keeps this first setup from
        // calling setEnableAppParam.
        enableAppParamCB.setChecked(ParamSettings.getInstance().isEnableAppParam());
        enableAppParamCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setEnableAppParam(isChecked);
            }
        });
        asrRg = findViewById(R.id.rg_asr_tts);
        // A stored 0 selects rb_platform_baidu; any other stored value selects rb_platform_ifly.
        asrRg.check(ParamSettings.getInstance().getAsrAnaTtsPlatform() == 0 ?
                R.id.rb_platform_baidu : R.id.rb_platform_ifly);

        asrRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_platform_baidu is saved as 1.
                int platform = R.id.rb_platform_baidu == checkedId ? 0 : 1;
                ParamSettings.getInstance().setAsrAnaTtsPlatform(platform);
            }
        });

        nlpRg = findViewById(R.id.rg_platform);
        // A stored 0 selects rb_platform_oldtree; anything else selects rb_platform_deepbrain.
        nlpRg.check(ParamSettings.getInstance().getNlpPlatform() == 0 ?
                R.id.rb_platform_oldtree : R.id.rb_platform_deepbrain);
        nlpRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int platform = R.id.rb_platform_oldtree == checkedId ? 0 : 1;

                ParamSettings.getInstance().setNlpPlatform(platform);
            }
        });
        ttstypeRg = findViewById(R.id.rg_tts_type);
        // index counts only RadioButton children, so other views in the group do not shift the
        // numbering. For example, with children [RadioButton, View, RadioButton] and ttsType 1,
        // the child at position 2 is checked. If ttsType is out of range, nothing is checked.
        int index = 0;

        int ttsType = ParamSettings.getInstance().getTtsType();
        for (int i = 0; i < ttstypeRg.getChildCount(); i++) {
            View child = ttstypeRg.getChildAt(i);
            if (child instanceof RadioButton) {
                if (index == ttsType) {
                    ttstypeRg.check(ttstypeRg.getChildAt(i).getId());
                }
                index++;
            }
        }

        ttstypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverses the mapping above by counting the RadioButtons before the checked one.
                // If no RadioButton carries checkedId, index ends equal to the number of
                // RadioButtons, and that value is stored.
                int index = 0;
                for (int i = 0; i < ttstypeRg.getChildCount(); i++) {
                    View child = ttstypeRg.getChildAt(i);
                    if (child instanceof RadioButton) {
                        if (ttstypeRg.getChildAt(i).getId() == checkedId) {
                            break;
                        } else {
                            index++;
                        }
                    }
                }

                ParamSettings.getInstance().setTtsType(index);
            }
        });


        playStreamSpeex = findViewById(R.id.play_streamm_speex);
        // Loaded before the listener is attached, like the other controls, so setup does not call
        // setPlayStream.
        playStreamSpeex.setChecked(ParamSettings.getInstance().isPlayStream());
        playStreamSpeex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setPlayStream(isChecked);
            }
        });

        playFileSpeex = findViewById(R.id.play_file_speex);
        // Loaded the same way; only a user toggle calls setPlayFile.
        playFileSpeex.setChecked(ParamSettings.getInstance().isPlayFile());
        playFileSpeex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setPlayFile(isChecked);
            }
        });
    }
}
