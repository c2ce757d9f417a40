/*
 * Tilts each page about its bottom-center pivot by 18.75 degrees per unit of position (-15 times
 * -1.25), so a page at position 1 turns 18.75 degrees clockwise.
 */
package com.ixviro.library.transformers;

import android.view.View;

public class RotateDownTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
