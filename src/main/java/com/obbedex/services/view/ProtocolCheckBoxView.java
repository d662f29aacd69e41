/*
 * Builds an agreement line next to a check box from two string resources. Tapping the first piece
 * toggles the box, and tapping the second reports the protocol URL from ApiClient to a listener. A
 * tap anywhere else on this view also toggles the box. The children come from the inflated layout
 * and are looked up in onFinishInflate, so isChecked and setCheckBoxClickListener work only after
 * inflation.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ApiClient;

public class ProtocolCheckBoxView extends RelativeLayout {

    private TextView contentText;
    private CheckBox checkBox;
    private String protocolText1;
    private String protocolText2;
    private ProtocolContentClickListener contentClickListener;

    /**
     * Receives the protocol URL when the second text piece is tapped.
     */
    public interface ProtocolContentClickListener {
        void onContentClick(String url);
    }

    public ProtocolCheckBoxView(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookups happen here rather than in the constructors because the children exist only
        // once the layout has finished inflating.
        this.checkBox = ((CheckBox) findViewById(ResourceIds.getResourceId("id","mumu_sdk_protocol_check_box")));
        this.contentText = ((TextView) findViewById(ResourceIds.getResourceId("id","mumu_sdk_protocol_content")));

        this.protocolText1 = contentText.getContext().getString(ResourceIds.getResourceId("string","mumu_sdk_login_protocol_content1"));
        this.protocolText2 = contentText.getContext().getString(ResourceIds.getResourceId("string","mumu_sdk_login_protocol_content2"));

        // Pieces are appended in order, so the text reads content1 followed by content2. Each
        // piece carries its own click span and colour span across its full length.
        SpannableStringBuilder spannable = new SpannableStringBuilder("");

        // protocolText1
        ForegroundColorSpan textColor = new ForegroundColorSpan(Color.parseColor("#80FFFFFF"));
        SpannableString spannableString1 = new SpannableString(protocolText1);
        spannableString1.setSpan(new ClickableSpan(){
            @Override
            public void updateDrawState(@NonNull TextPaint drawState) {
                super.updateDrawState(drawState);
                drawState.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        }, 0, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(textColor, 0, spannableString1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.append(spannableString1);

        // protocolText2
        ForegroundColorSpan protocolTextColor = new ForegroundColorSpan(Color.parseColor("#02BFFF"));
        SpannableString spannableString2 = new SpannableString(protocolText2);
        spannableString2.setSpan(new ClickableSpan(){
            @Override
            public void updateDrawState(@NonNull TextPaint drawState) {
                super.updateDrawState(drawState);
                drawState.setUnderlineText(false);
            }
            @Override
            public void onClick(@NonNull View widget) {
                if (contentClickListener != null) {
                    contentClickListener.onContentClick(ApiClient.getInstance().getProtocolUrl());
                }
            }
        }, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(protocolTextColor, 0, spannableString2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.append(spannableString2);

        // Without LinkMovementMethod the ClickableSpans receive no clicks. The transparent
        // highlight stops the tapped piece from being tinted.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        contentText.setText(spannable);

        // Taps outside the text toggle the box as well, so the whole row acts as one control.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        requestLayout();
    }

    /**
     * Registers a checked-change listener. It therefore also fires for toggles made by the text or
     * row clicks, not only for touches on the box.
     */
    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Without a listener, taps on the second piece do nothing.
     */
    public void setProtocolContentClickListener(ProtocolContentClickListener listener) {
        this.contentClickListener = listener;
    }
}
