/*
 * Takes a callback and fetches signals asynchronously as a Task.
 */
package ads.signals;

import com.google.android.gms.tasks.Task;

import prefs.PrefsHelper;

public interface SignalProvider {

    void setCallback(IdGenerator callback);
    Task<PrefsHelper> fetchSignals(boolean set);
}
