/*
 * Abstract although nothing in it is abstract, so it is only used through a subclass that
 * overrides just the callbacks it needs.
 */
package com.obbedex.services.external.hex;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher whose three callbacks do nothing unless overridden.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 默认不处理
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 默认不处理
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 默认不处理
    }
}
