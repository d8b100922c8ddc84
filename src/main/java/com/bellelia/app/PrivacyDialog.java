/*
 * Consent dialog over the given activity: agreeing stores a true privacy flag in SPUtils and posts
 * a TYPE_PRIVACY event with an empty payload, while refusing closes both the dialog and the
 * activity.
 */
package com.bellelia.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 首次启动的隐私政策弹窗：同意后记录 privacy 并通知 MainActivity 初始化，不同意则退出应用
 */
public class PrivacyDialog extends Dialog {
    private final Activity activity;

    public PrivacyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setTitle(R.string.privacy_title);
        Button agree = findViewById(R.id.privacy_agree);
        Button refuse = findViewById(R.id.privacy_refuse);
        agree.setOnClickListener(v -> {
            // The flag is written before the event is posted, so a subscriber that checks it
            // already sees consent stored.
            SPUtils.getInstance().put("privacy", true);
            EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_PRIVACY, ""));
            dismiss();
        });
        refuse.setOnClickListener(v -> {
            // The dialog goes before its owner finishes, so its window is not left on a finishing
            // activity.
            dismiss();
            activity.finish();
        });
    }
}
