/*
 * Edit box that shows a clear icon at its right edge while it has focus and holds text, empties
 * itself when that icon is tapped, and deletes emoji as they are typed. Every constructor stores
 * the context, then init loads the icon and attaches the touch, text and focus listeners. Text and
 * focus changes both route through updateClearIcon, and show and hide replace only the right
 * compound drawable, so any left, top and bottom drawables survive.
 */
package com.brimemex.fatigue.certify.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brimemex.fatigue.certify.util.EmojiFilter;
import com.brimemex.fatigue.certify.util.ToastUtil2;

public class EditTextWithClearButton extends EditText {

    private Drawable clearDrawable;
    private Context context;
    /**
     * Still true while init runs, so the emoji watcher is always attached; later changes only
     * switch its check on or off.
     */
    private boolean filterEmoji = true;

    public EditTextWithClearButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void updateClearIcon() {
        if (!getText().toString().equals("") && this.isFocused()) {
            showClearIcon();
        } else {
            hideClearIcon();
        }
    }

    protected void hideClearIcon() {
        // Index 2 of getCompoundDrawables is the right slot; the other three are passed back
        // unchanged.
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1], null,
                getCompoundDrawables()[3]);
    }

    /**
     * Only stores the flag; the emoji watcher attached in init reads it on every edit.
     */
    public void setFilterEmoji(boolean filter) {
        filterEmoji = filter;
    }

    private void addTextWatchers() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (filterEmoji) {
            addTextChangedListener(new TextWatcher() {

                int lastSelection = 0;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    lastSelection = getSelectionStart();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int selection = getSelectionStart();
                    // Only a forward cursor move counts as an insertion: with the cursor at 3, two
                    // pasted characters leave it at 5, so the span 3 to 5 is checked and removed
                    // whole if it holds any emoji. Deletions leave the cursor at or behind
                    // lastSelection, so they skip the check.
                    if(filterEmoji && selection > lastSelection) {
                        String inputStr = s.subSequence(lastSelection, selection).toString();
                        if (EmojiFilter.containsEmoji(inputStr)) {
                            s.delete(lastSelection, selection);
                            ToastUtil2.show(context, "不能输入特殊表情");
                        }
                    }
                }
            });
        }
    }

    private void init() {
        clearDrawable = getResources().getDrawable(getResourceId("lib_fatigue_certify_edit_clear_delete", "drawable"));
        // setCompoundDrawables draws only within bounds already set, so the bounds must be given
        // before the icon is first shown.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit zone is one icon width inside the right padding: with width 600, padding
                // 20 and a 48-wide icon, taps with x above 532 clear the text. Returning false
                // lets normal touch handling continue.
                if (event.getX() > getWidth()
                        - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                    setText("");
                    hideClearIcon();
                }
                return false;
            }
        });

        addTextWatchers();

        // This occupies the view's single focus-listener slot; a caller setting its own replaces
        // it, and the icon then stops following focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
            }
        });
    }

    /**
     * Looks the name up in the context's package; getIdentifier returns 0 when it is absent, and
     * loading id 0 in init then throws.
     */
    protected int getResourceId(String name, String type) {
        return getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    protected void showClearIcon() {
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1], clearDrawable,
                getCompoundDrawables()[3]);
    }

    /**
     * Shows the new icon at once, even on empty or unfocused text, until the next text or focus
     * change applies the usual rule.
     */
    public void setClearDrawable(int resId) {
        clearDrawable = context.getResources().getDrawable(resId);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        showClearIcon();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be stored before init, because getResourceId reads it.
        this.context = context;
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
}
