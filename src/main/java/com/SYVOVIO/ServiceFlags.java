/*
 * Service that does no work of its own and refuses binding, since onBind returns null.
 */
package com.SYVOVIO;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceFlags extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
