/*
 * Dialog built in its constructor from dialog_microphone_tip; the caller then sets the title,
 * content and confirm text and an optional listener before showing it. Confirm dismisses first and
 * then notifies the listener if one is set.
 */
package com.galravex.rtc.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * 麦克风提示弹窗: type 0 is the open-mic guide, type 1 the "permission refused" notice. Confirm
 * dismisses it and calls the click listener; cancel only dismisses it.
 */
public class MicrophoneTipDialog extends Dialog {
    private final TextView titleTv;
    private final TextView contentTv;
    private final TextView confirmTv;
    /**
     * Null until setClickListener is called; until then confirm only dismisses.
     */
    private OnClick listener;

    public MicrophoneTipDialog(Activity activity, int type) {
        super(activity, R.style.baseDialogStyle);
        setContentView(R.layout.dialog_microphone_tip);
        titleTv = findViewById(R.id.tv_mic_tip_title);
        contentTv = findViewById(R.id.tv_mic_tip_content);
        confirmTv = findViewById(R.id.tv_mic_tip_confirm);
        TextView cancelTv = findViewById(R.id.tv_mic_tip_cancel);
        // Type 0 labels cancel "暂不开启"; every other type, not only 1, gets "取消".
        cancelTv.setText(type == 0 ? "暂不开启" : "取消");
        cancelTv.setOnClickListener(v -> dismiss());
        // The listener is read at click time, so setClickListener may be called after construction
        // or even after show.
        confirmTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void showTitle(boolean show) {
        titleTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setBtnConfirm(String text) {
        confirmTv.setText(text);
    }

    public void setClickListener(OnClick listener) {
        this.listener = listener;
    }

    public interface OnClick {
        void onClick();
    }
}
