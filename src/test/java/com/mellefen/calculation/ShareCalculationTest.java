/*
 * Checks ShareCalculation's helpers: conversion between Latin and Persian digits, number words,
 * price labels, input checks, the random five-digit code, the Matrix round trip through JSON, and
 * the parsing of book pages and audios. It runs under Robolectric because Matrix is an Android
 * class.
 */
package com.mellefen.calculation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;

import com.mellefen.data.Audio;
import com.mellefen.data.Page;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareCalculationTest {

    @Test
    public void digitsPricesAndInputRules() {
        assertEquals("۰۹۱۲۳۴۵۶۷۸", ShareCalculation.convertToPersian("0912345678"));
        assertEquals("0912345678", ShareCalculation.convertToEnglish("۰۹۱۲۳۴۵۶۷۸"));
        // 3 comes back as a word but 14 as digits, so words are given only for some small numbers.
        assertEquals("سه", ShareCalculation.convertToPersianWords(3));
        assertEquals("۱۴", ShareCalculation.convertToPersianWords(14));
        // 20000 is grouped by thousands with a leading space, while 1500 is left ungrouped.
        assertEquals(" ۰۰۰ ۲۰ تومان", ShareCalculation.getPriceLabel(20000));
        assertEquals("۱۵۰۰ تومان", ShareCalculation.getPriceLabel(1500));
        // Ten digits count as a phone number, while nine do not.
        assertTrue(ShareCalculation.isPhoneNumber("0912345678"));
        assertFalse(ShareCalculation.isPhoneNumber("091234567"));
        assertTrue(ShareCalculation.isStringNumeric("1234567890"));
        assertFalse(ShareCalculation.isStringNumeric("abc"));
        // Digits mixed with letters are rejected, not only letters alone.
        assertFalse(ShareCalculation.isStringNumeric("12345abcde"));
        // Every one of 20 draws must be exactly five digits, leading zeros included.
        for (int i = 0; i < 20; i++)
            assertTrue(ShareCalculation.generateRandomFiveDigits().matches("[0-9]{5}"));
    }

    @Test
    public void matrixSurvivesTheJsonRoundTrip() {
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 2f);
        matrix.postRotate(30);
        matrix.postTranslate(-300, -900);
        float[] values = new float[9];
        matrix.getValues(values);

        // All nine values must match within 0.0001. Input that is not JSON gives nine zeros
        // instead of throwing.
        assertArrayEquals(values, ShareCalculation.loadMatrix(ShareCalculation.convertMetrixToString(matrix)), 0.0001f);
        assertArrayEquals(new float[9], ShareCalculation.loadMatrix("not json"), 0f);
    }

    @Test
    public void pagesAndAudiosAreParsed() {
        String book = "{\"pages\":[{\"page_id\":\"1\",\"photo_id\":\"ph\",\"voice\":\"v.mp3\",\"paragraphs\":[{\"p_id\":\"1\","
                + "\"sentences\":[{\"text\":\"a \",\"sound_id\":\"s1\",\"sound_url\":\"u1\"},{\"text\":\"b\"}]}]}],"
                + "\"audios\":[{\"sound_id\":\"s2\",\"sound_url\":\"u2\"}]}";

        List<Page> pages = ShareCalculation.parsBookPages(book, "pages");
        assertEquals(1, pages.size());
        assertEquals("ph", pages.get(0).photo_id);
        // Only sentences with a sound_id count as sounds: the second sentence has none, so the
        // page has one sound.
        assertEquals(1, pages.get(0).getSounds().size());
        assertEquals("s1", pages.get(0).getSounds().get(0).sound_id);
        List<Audio> audios = ShareCalculation.parsBookAudios(book, "audios");
        assertEquals("u2", audios.get(0).sound_url);
        // A missing key and empty input both give null rather than an empty list.
        assertNull(ShareCalculation.parsBookPages(book, "english_pages"));
        assertNull(ShareCalculation.parsBookPages("", "pages"));
    }
}
