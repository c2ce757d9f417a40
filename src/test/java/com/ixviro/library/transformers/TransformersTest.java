/*
 * Checks page transformers on a 100 by 200 view. One test covers the rotating transformers, which
 * pivot about a page edge and keep paging. The other covers stack and zoom, which hold pages in
 * place through translationX. It also checks that each call clears what the previous transformer
 * left on the view.
 */
package com.ixviro.library.transformers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransformersTest {
    private final View page = new View(RuntimeEnvironment.getApplication());

    /**
     * The layout gives the page a width of 100, so holding a page in place at position 0.5 means a
     * translation of -50.
     */
    public TransformersTest() {
        page.layout(0, 0, 100, 200);
    }

    @Test
    public void rotatingTransformersTurnAboutTheirEdgeAndKeepPaging() {
        new RotateDownTransformer().transformPage(page, 1f);
        // At position 1 the page turns 18.75 degrees about its bottom middle (50, 200). Its
        // translationX stays 0, so it slides with the pager.
        assertEquals(18.75f, page.getRotation(), 0.001f);
        assertEquals(50f, page.getPivotX(), 0f);
        assertEquals(200f, page.getPivotY(), 0f);
        assertEquals(0f, page.getTranslationX(), 0f);

        new RotateUpTransformer().transformPage(page, 0.5f);
        assertEquals(-7.5f, page.getRotation(), 0.001f);
        assertEquals(0f, page.getPivotY(), 0f);
        assertEquals(1f, page.getAlpha(), 0f);
    }

    @Test
    public void stackAndZoomHoldPagesInPlace() {
        new StackTransformer().transformPage(page, 0.5f);
        // This is the base offset, -100 × 0.5. At -0.5 the result is 0 rather than 50, so
        // StackTransformer sets left-side pages differently.
        assertEquals(-50f, page.getTranslationX(), 0f);
        new StackTransformer().transformPage(page, -0.5f);
        assertEquals(0f, page.getTranslationX(), 0f);

        new RotateDownTransformer().transformPage(page, 1f);
        new ZoomInTransformer().transformPage(page, -0.5f);
        // Rotation is back to 0 after RotateDown's 18.75, which shows the base reset runs first.
        // Scale is 0.5 at -0.5, and 50 = -100 × -0.5 is the hold-in-place offset.
        assertEquals(0f, page.getRotation(), 0f);
        assertEquals(0.5f, page.getScaleX(), 0f);
        assertEquals(50f, page.getTranslationX(), 0f);
        new ZoomInTransformer().transformPage(page, 1.5f);
        // Position 1.5 is outside the range -1 to 1, so the base sets alpha to 0.
        assertEquals(0f, page.getAlpha(), 0f);
    }
}
