/*
 * Stateless static helpers for formatting numbers in Persian (digits, number words, price labels),
 * generating a five-digit random code, converting dp to pixels, reading JSON fields with
 * fallbacks, and turning a book JSON string into Page or Audio lists. Most failures produce a
 * default value (empty string, zero, null or false) instead of an exception. convertToPersianWords
 * and getPriceLabel build on convertToPersian. convertMetrixToString and loadMatrix share one set
 * of key names, so together they round-trip a Matrix's nine values through a JSON string.
 */
package com.mellefen.calculation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mellefen.data.Audio;
import com.mellefen.data.Page;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods, and its public constructor does nothing.
 */
public class ShareCalculation {

    public ShareCalculation(){

    }
    /**
     * Replaces each Persian digit with its ASCII digit and leaves every other character as it is;
     * e.g. "۱۲۳" becomes "123".
     */
    public static String convertToEnglish(String str){
        return str.replace("۰", "0")
                .replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9");
    }
    /**
     * The reverse of convertToEnglish: every ASCII digit becomes its Persian digit, e.g. "305"
     * becomes "۳۰۵", and signs and other characters stay.
     */
    public static String convertToPersian(String str){
        return str.replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹");
    }
    /**
     * Returns the Persian word for 0 through 13. Any other value, negatives included, falls back
     * to its digits in Persian form; e.g. 14 gives "۱۴" and -2 gives "-۲".
     */
    public static String convertToPersianWords(int number){
        switch (number){
            case 0: return "صفر";
            case 1: return "یک";
            case 2: return "دو";
            case 3: return "سه";
            case 4: return "چهار";
            case 5: return "پنج";
            case 6: return "شش";
            case 7: return "هفت";
            case 8: return "هشت";
            case 9: return "نه";
            case 10: return "ده";
            case 11: return "یازده";
            case 12: return "دوازده";
            case 13: return "سیزده";
            default: return convertToPersian(Integer.toString(number));
        }
    }
    /**
     * A trailing group of three Persian zeros is moved to the front with spaces around it, then
     * the currency word is appended. E.g. 25000 becomes "۲۵۰۰۰", which ends in "۰۰۰", so the
     * result is " ۰۰۰ ۲۵ تومان". Only one group is moved, and values not ending in 000 keep all
     * their digits.
     */
    public static String getPriceLabel(int price_value) {

        String numbers = convertToPersian(Integer.toString(price_value));
        if (numbers.endsWith("۰۰۰")){
            numbers = " ۰۰۰ "+ numbers.substring(0, numbers.length() - 3);
        }
        return numbers + " تومان";
    }
    public static boolean isPhoneNumber(String number){
        // Only the length is checked, so any string of 10 or more characters passes, whether or
        // not it holds digits.
        return number.length() >= 10;
    }
    public static String generateRandomFiveDigits(){
        // nextInt(100000) yields 0 to 99999 inclusive, and %05d pads with leading zeros, so 42
        // becomes "00042" and the result has five characters.
        int randomNum = new SecureRandom().nextInt(100000);
        return String.format("%05d", randomNum);
    }
    public static int convert_dp_pixel(Context context, float dp_value){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension scales dp by the display density, and rounding gives the nearest whole
        // pixel; e.g. 3 dp at density 1.5 is 4.5, which rounds to 5.
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_value, metrics);
        return Math.round(fpixels);
    }

    /**
     * Any failure, such as a missing field or a null object, yields "", so a caller cannot tell a
     * missing field from an empty one.
     */
    public static String getJsonValue(JSONObject object, String field){
        try {
            return object.getString(field);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 0 when the field is absent or cannot be read as an int, so a stored 0 looks the same
     * as a missing field. getInt also accepts numeric strings such as "7".
     */
    public static int getJsonIntValue(JSONObject object, String field){
        try {
            return object.getInt(field);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isStringNumeric( String str )
    {
        // NumberFormat.getInstance uses the default locale, so which separators and digits count
        // as numeric depends on the device's locale.
        ParsePosition position = new ParsePosition(0);
        try
        {
            // The parse must succeed and consume the whole string. E.g. "12a" stops at index 2,
            // which differs from its length 3, so the result is false. An empty string fails
            // because nothing parses.
            if (NumberFormat.getInstance().parse(str, position) == null || position.getIndex() != str.length())
                throw new ParseException(str, position.getIndex());
        }
        catch( ParseException nfe )
        {
            return false;
        }
        return true;
    }

    /**
     * keyword names the top-level array to read. The result is null if the string is not JSON, the
     * key is not an array, an element is not an object, or constructing a Page throws. An empty
     * array gives an empty list.
     */
    public static List<Page> parsBookPages(String bookString, String keyword) {
        try {
            JSONObject bookJson = new JSONObject(bookString);
            List<Page> arrayList = new ArrayList<Page>();
            JSONArray page_list = bookJson.getJSONArray(keyword);

            for (int i = 0; i < page_list.length(); i++) {
                JSONObject page = page_list.getJSONObject(i);
                arrayList.add(new Page(page));
            }
            return arrayList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same flow as parsBookPages but builds Audio objects, and one bad element makes the whole
     * result null.
     */
    public static List<Audio> parsBookAudios(String bookString, String keyword) {
        try {
            JSONObject bookJson = new JSONObject(bookString);
            List<Audio> arrayList = new ArrayList<Audio>();
            JSONArray page_list = bookJson.getJSONArray(keyword);

            for (int i = 0; i < page_list.length(); i++) {
                JSONObject page = page_list.getJSONObject(i);
                arrayList.add(new Audio(page));
            }
            return arrayList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The result is only a guess, based on build strings that commonly appear in emulator images.
     * The final test uses PRODUCT as a regular expression matched against the literal google_sdk.
     */
    public static Boolean isProbablyAnEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD.matches("QC_Reference_Phone")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".matches(Build.PRODUCT);
    }
    /**
     * Writes the nine values under the Matrix index constant names, and loadMatrix reads the same
     * keys back, so the two key lists must stay in step.
     */
    public static String convertMetrixToString(Matrix matrix){
        JSONObject obj = new JSONObject();
        try {
            // getValues needs an array of at least nine floats.
            float[] f = new float[9];
            matrix.getValues(f);

            obj.put("MSCALE_X",f[Matrix.MSCALE_X]);
            obj.put("MSCALE_Y",f[Matrix.MSCALE_Y]);
            obj.put("MPERSP_0",f[Matrix.MPERSP_0]);
            obj.put("MPERSP_1",f[Matrix.MPERSP_1]);
            obj.put("MPERSP_2",f[Matrix.MPERSP_2]);
            obj.put("MSKEW_X",f[Matrix.MSKEW_X]);
            obj.put("MSKEW_Y",f[Matrix.MSKEW_Y]);
            obj.put("MTRANS_X",f[Matrix.MTRANS_X]);
            obj.put("MTRANS_Y",f[Matrix.MTRANS_Y]);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
    /**
     * Returns a nine-float array for Matrix.setValues rather than a Matrix. Keys are read in this
     * order, and the first missing or non-numeric key ends reading; e.g. input without MSKEW_X
     * keeps the scale and perspective values already read.
     */
    public static float[] loadMatrix(String str) {
        float[] f = new float[9];
        try {
            JSONObject obj = new JSONObject(str);
            f[Matrix.MSCALE_X] = (float) obj.getDouble("MSCALE_X");
            f[Matrix.MSCALE_Y] = (float) obj.getDouble("MSCALE_Y");
            f[Matrix.MPERSP_0] = (float) obj.getDouble("MPERSP_0");
            f[Matrix.MPERSP_1] = (float) obj.getDouble("MPERSP_1");
            f[Matrix.MPERSP_2] = (float) obj.getDouble("MPERSP_2");
            f[Matrix.MSKEW_X] = (float) obj.getDouble("MSKEW_X");
            f[Matrix.MSKEW_Y] = (float) obj.getDouble("MSKEW_Y");
            f[Matrix.MTRANS_X] = (float) obj.getDouble("MTRANS_X");
            f[Matrix.MTRANS_Y] = (float) obj.getDouble("MTRANS_Y");
        }catch (Throwable t) {
            // Missing or malformed data leaves the remaining values at zero.
        }
        return f;
    }
}
