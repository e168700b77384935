package net.syvonix.loolookids.ui.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * TEMPORARY compile aid for HomeActivity (issue 7) until issue 5's PlayerService compiles; delete then.
 */
public class PlayerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
