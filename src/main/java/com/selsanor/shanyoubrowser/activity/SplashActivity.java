/*
 * Launch screen that either asks the user to accept the service agreement and the privacy policy,
 * or goes straight to MainActivity. The choice depends on the show_agreement preference, which
 * defaults to true.
 */
package com.selsanor.shanyoubrowser.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.browser.TaggedWrapper;
import app.theme.NightModeManager;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.listeners.AgreementSpan;
import app.browser.listeners.ExitConfirmClickListener;
import app.browser.listeners.SplashDialogClickListener;

public class SplashActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The launcher applies the saved night mode first, so later screens start in it.
        NightModeManager.applySavedNightMode(this);
        super.onCreate(savedInstanceState);
        if (TaggedWrapper.getInstance(this).getBooleanPref("show_agreement", true)) {
            SpannableStringBuilder content = new SpannableStringBuilder().append("请您审慎阅读、充分理解");
            SpannableString service = new SpannableString("《服务协议》");
            // The range 0 to 6 covers the whole bracketed title, because 《服务协议》 is six characters.
            // The same holds for 《隐私政策》 below, which carries AgreementSpan 1.
            service.setSpan(new AgreementSpan(this, 0), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder partOne = content.append(service);
            partOne = partOne.append("和");
            SpannableString privacy = new SpannableString("《隐私政策》");
            privacy.setSpan(new AgreementSpan(this, 1), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            partOne = partOne.append(privacy);
            partOne = partOne.append("各条款。如您同意，请点击“同意”并开始接受我们的服务。");
            // setCancelable(false) stops Back and outside taps from closing the dialog, so the
            // user has to choose a button.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("用户协议及隐私政策")
                    .setMessage(partOne)
                    .setPositiveButton("同意", new SplashDialogClickListener(this, 0))
                    .setNegativeButton("拒绝", null)
                    .setCancelable(false)
                    .show();
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                // Without LinkMovementMethod, the spans in the message would not react to taps.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The negative button is built with a null listener and rewired only after show,
            // because getButton needs the dialog to be shown. A listener set directly on the
            // button also replaces the dialog's automatic dismiss.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ExitConfirmClickListener(this, dialog));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task.
            // Finishing the splash keeps it out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(intent);
            this.finish();
        }

    }
}
