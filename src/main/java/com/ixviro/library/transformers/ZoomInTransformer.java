/*
 * Scales each page about its center to 1 - |position| within [-1, 1], e.g. 0.5 at -0.5 or 0.5;
 * inside that range alpha is 2 minus scale, and beyond it alpha is 0.
 */
package com.ixviro.library.transformers;

import android.view.View;

public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float scale = position < 0 ? position + 1f : Math.abs(1f - position);

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
