// Stand-in for the ad consent SDK, which is not served: a plain dialog with two buttons, one for
// personalised ads (android.R.id.button1) and one for non-personalised ads (android.R.id.button2).
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class ConsentForm {
    public enum LoadState {
        NOT_LOADED,
        LOADED
    }

    public final Context context;
    public final ConsentFormListener listener;
    public Dialog dialog;
    public LoadState loadState = LoadState.NOT_LOADED;

    public ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports loaded at once after building a local dialog, unlike the SDK's form, which first
     * loads a web page.
     */
    public void load() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        dialog = new Dialog(context);
        layout.addView(button(android.R.id.button1, "Personalised ads", ConsentStatus.PERSONALIZED));
        layout.addView(button(android.R.id.button2, "Non-personalised ads", ConsentStatus.NON_PERSONALIZED));
        dialog.setContentView(layout);
        loadState = LoadState.LOADED;
        listener.a();
    }

    private Button button(int id, String text, ConsentStatus status) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(view -> {
            listener.a(status);
            dialog.dismiss();
        });
        return button;
    }
}
