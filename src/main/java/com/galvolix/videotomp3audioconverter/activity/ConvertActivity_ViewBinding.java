/*
 * Connects the six annotated view fields of ConvertActivity to the views with the matching ids
 * under the given root; ButterKnife.bind in the activity uses it. Each lookup is a required-view
 * check, so a missing view, or one of another type, fails binding with an exception that names the
 * field. unbind sets the same fields and the target reference to null. A second call to unbind
 * throws IllegalStateException, so it works once per binding.
 */
package com.galvolix.videotomp3audioconverter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;

import com.galvolix.envideoview.EnVideoView;
import com.galvolix.videotomp3audioconverter.R;

import butterknife.internal.Utils;

public class ConvertActivity_ViewBinding implements Unbinder {
    private ConvertActivity target;

    public ConvertActivity_ViewBinding(ConvertActivity target, View source) {
        this.target = target;

        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.layout_surface_view, "field 'mVideoView'", EnVideoView.class);
        target.mMainCodecGroup = Utils.findRequiredViewAsType(source, R.id.main_codecs, "field 'mMainCodecGroup'", RadioGroup.class);
        target.mFirstCodecGroup = Utils.findRequiredViewAsType(source, R.id.first_group_codecs, "field 'mFirstCodecGroup'", RadioGroup.class);
        target.mSecondCodecGroup = Utils.findRequiredViewAsType(source, R.id.second_group_codecs, "field 'mSecondCodecGroup'", RadioGroup.class);
        target.mConvert = Utils.findRequiredViewAsType(source, R.id.btn_convert, "field 'mConvert'", LinearLayout.class);
        target.mChangeOutSettings = Utils.findRequiredViewAsType(source, R.id.change_settings_btn, "field 'mChangeOutSettings'", Button.class);
    }

    @Override
    public void unbind() {
        ConvertActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.mMainCodecGroup = null;
        target.mFirstCodecGroup = null;
        target.mSecondCodecGroup = null;
        target.mConvert = null;
        target.mChangeOutSettings = null;
    }
}
