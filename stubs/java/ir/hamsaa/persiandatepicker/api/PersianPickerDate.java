// Stand-in for the Persian date picker library's PersianPickerDate: a picked Solar Hijri date (month 1-12).
package ir.hamsaa.persiandatepicker.api;

public class PersianPickerDate {
    private final int year;
    private final int month;
    private final int day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
