/*
 * Starts AlarmManagerUpdateService whenever a broadcast reaches this receiver. The intent's action
 * is not checked, so registration alone decides which broadcasts trigger it.
 */
package net.talrotor.sabedoriacore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.talrotor.sabedoriacore.activity.AlarmManagerUpdateService;

public class AfterBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AlarmManagerUpdateService.class));
    }
}
