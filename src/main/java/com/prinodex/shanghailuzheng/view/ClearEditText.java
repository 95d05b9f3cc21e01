/*
 * An EditText with no added behaviour. Its constructors chain down to the three-argument one, with
 * the platform editTextStyle as the default style.
 */
package com.prinodex.shanghailuzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索页的输入框（ac_searchlist 中使用）
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the standard EditText look when the view is inflated from
        // XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
