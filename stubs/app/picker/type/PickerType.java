// Stand-in for the picker type of the date/time picker library the app was built with (not served):
// which picker DatePickerFactory asks for.
package app.picker.type;

public enum PickerType {
    DATE,
    TIME
}
