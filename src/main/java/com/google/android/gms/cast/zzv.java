/*
 * A Runnable that reads the service's zzcd flag, passes a message containing it to access$5400,
 * and if the flag is false passes a second message to access$5800 and calls stopSelf on the
 * service.
 */
package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService zzci;

    zzv(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzci = castRemoteDisplayLocalService;
    }

    @Override
    public final void run() {
        boolean started = this.zzci.zzcd;
        CastRemoteDisplayLocalService.access$5400(this.zzci, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        if (!this.zzci.zzcd) {
            CastRemoteDisplayLocalService.access$5800(this.zzci, "The local service has not been been started, stopping it");
            this.zzci.stopSelf();
        }
    }
}
