/*
 * Leaves pages at negative positions in place and slides the others left by position times width.
 */
package com.ixviro.library.transformers;

import android.view.View;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
