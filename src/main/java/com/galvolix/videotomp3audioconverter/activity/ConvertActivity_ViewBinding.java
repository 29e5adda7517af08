package com.galvolix.videotomp3audioconverter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.galvolix.envideoview.EnVideoView;
import com.galvolix.videotomp3audioconverter.R;

import viewutils.ViewFinder;

public class ConvertActivity_ViewBinding implements Unbinder {
    private ConvertActivity target;

    public ConvertActivity_ViewBinding(ConvertActivity target, View source) {
        this.target = target;

        target.mVideoView = ViewFinder.findRequiredViewAsType(source, R.id.layout_surface_view, "field 'mVideoView'", EnVideoView.class);
        target.mMainCodecGroup = ViewFinder.findRequiredViewAsType(source, R.id.main_codecs, "field 'mMainCodecGroup'", RadioGroup.class);
        target.mFirstCodecGroup = ViewFinder.findRequiredViewAsType(source, R.id.first_group_codecs, "field 'mFirstCodecGroup'", RadioGroup.class);
        target.mSecondCodecGroup = ViewFinder.findRequiredViewAsType(source, R.id.second_group_codecs, "field 'mSecondCodecGroup'", RadioGroup.class);
        target.mConvert = ViewFinder.findRequiredViewAsType(source, R.id.btn_convert, "field 'mConvert'", LinearLayout.class);
        target.mChangeOutSettings = ViewFinder.findRequiredViewAsType(source, R.id.change_settings_btn, "field 'mChangeOutSettings'", Button.class);
    }
}
