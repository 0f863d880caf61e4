/*
 * Starts NotificationService again when a broadcast arrives, such as the one NotificationService
 * sends from onDestroy. startService is called only when no running-service entry carries
 * NotificationService's class name, and an IllegalStateException from the start is logged.
 */
package one.sarlvalleycom.worketplace.Service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class ServiceReceiver extends BroadcastReceiver {

    Context contextService;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.contextService = context;
        if(!isMyServiceRunning(NotificationService.class) ){
            try {
                context.startService(new Intent(context,NotificationService.class));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) contextService.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry the system will report; a match on the full class
        // name means the service is already running.
        for(ActivityManager.RunningServiceInfo service: Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)){
            if(serviceClass.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }
}
