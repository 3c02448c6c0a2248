/*
 * Stand-in for the DilatingDotsProgressBar library view (not served on Maven Central): a plain
 * view that shows three dots once showNow() is called.
 */
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DilatingDotsProgressBar extends TextView {

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void showNow() {
        setText("\u2022 \u2022 \u2022");
        setVisibility(VISIBLE);
    }
}
