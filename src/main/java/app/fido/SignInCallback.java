/*
 * Holds a Fido2Client and a sign-in request so that accept can send the request later. accept
 * casts its first argument to the service client and its second to a TaskCompletionSource. It then
 * builds an IntentResultCallback around that source and calls zzc on the service with the callback
 * and the request.
 */
package app.fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

import k3.u_2;

public final class SignInCallback implements q_2 {
    public final Fido2Client client;
    public final u_2 request;

    public SignInCallback(Fido2Client client, u_2 request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void accept(Object o, Object o1) throws RemoteException {
        Fido2Client fido2Client = this.client;
        u_2 signInRequest = this.request;

        // The argument order is fixed: a different type in either position makes these casts throw
        // ClassCastException.
        com.google.android.gms.common.internal.c_2 fido = (zzp) o;
        TaskCompletionSource source = (TaskCompletionSource) o1;

        IntentResultCallback callback = new IntentResultCallback(fido2Client, source);
        ((zzs) fido.getService()).zzc(callback, signInRequest);
    }
}
