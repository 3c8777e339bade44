/*
 * Relays a service reply to a Task: zzb receives a Status and a PendingIntent and passes both,
 * with the TaskCompletionSource given at construction, to w_2.b.
 */
package app.fido;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.w_2;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

final class IntentResultCallback extends zzq {
    final TaskCompletionSource taskSource;

    /**
     * The Fido2Client argument is not kept; only the source is stored.
     */
    IntentResultCallback(Fido2Client fido2Client, TaskCompletionSource source) {
        this.taskSource = source;
    }

    @Override
    public final void zzb(Status status, PendingIntent pendingIntent) throws RemoteException {
        w_2.b(status, pendingIntent, this.taskSource);
    }
}
