/*
 * Requests a PendingIntent for a sign-in request through a client registered under the name
 * "Fido.FIDO2_API". getPendingIntent wraps the request in a SignInCallback and passes it to
 * doRead. SignInCallback.accept then sends the request to the service with an
 * IntentResultCallback. That callback's zzb hands the returned Status and PendingIntent to the
 * TaskCompletionSource, which completes the Task.
 */
package app.fido;

import android.app.Activity;
import android.app.PendingIntent;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.api.internal.v_2;
import com.google.android.gms.internal.fido.zzo;
import com.google.android.gms.tasks.Task;

import k3.u_2;

public class Fido2Client extends f_2<com.google.android.gms.common.api.a_2.d_2.c_2> {
    /**
     * One key instance is shared with API below. Static fields initialize in textual order, so
     * this key must stay declared before API.
     */
    private static final com.google.android.gms.common.api.a_2.g_2 CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();
    private static final com.google.android.gms.common.api.a_2 API = new com.google.android.gms.common.api.a_2<>("Fido.FIDO2_API",
            new zzo(), Fido2Client.CLIENT_KEY);

    @Deprecated
    public Fido2Client(Activity activity) {
        super(activity, API, com.google.android.gms.common.api.a_2.d_2.j,
                new com.google.android.gms.common.api.internal.a_2());
    }

    /**
     * Returns a {@link Task} that completes with a {@link PendingIntent} for the given request.
     */
    public Task<PendingIntent> getPendingIntent(u_2 signInRequest) {
        // The SignInCallback built here carries this client and the request; its accept does the
        // actual call once it is given the service and a TaskCompletionSource, so the returned
        // Task completes only from that path.
        return doRead(
                v_2.a()
                        .b(new SignInCallback(this, signInRequest))
                        .e(5407)
                        .a()
        );
    }
}
