// Stand-in for the Persian date picker library's PersianPickerListener: told of the picked date and of dismissal.
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
