package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the AppBrain SDK's banner: a plain, empty view that the layouts hold. */
public class AppBrainBanner extends View {

    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
