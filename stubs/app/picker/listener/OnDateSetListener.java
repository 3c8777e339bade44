// Stand-in for the callback of the date/time picker library the app was built with (not served):
// called with the picked moment when the user confirms.
package app.picker.listener;

import app.picker.DateTimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(DateTimePickerDialog dialog, long millis);
}
