package com.pelrivia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    private final String bootAction = "android.intent.action.BOOT_COMPLETED";
    Context context;

    private void startPelriviaService(){
        Intent mainService = new Intent(context, PelriviaService.class);
        context.startService(mainService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is held in a field so that startPelriviaService uses the context of this
        // broadcast.
        this.context = context;
        String action = intent.getAction();
        // Any other action is ignored, and the comparison ignores case.
        if (action.equalsIgnoreCase(bootAction))
            startPelriviaService();

    }
}
