// Stand-in for the native engine library (a host that is not rebuilt): what the Java layer's native
// methods reach under Robolectric. Each call is recorded in Engine.calls.
package standin.engine;

import com.ea.blast.LocalNotificationReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(LocalNotificationReceiver.class)
public class ShadowLocalNotificationReceiver extends ShadowBroadcastReceiver
{
    @Implementation protected static void NativeOnLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId) { Engine.record("NativeOnLocalNotification", alertBody, alertAction, soundName, badgeNumber, notificationId); }
    @Implementation protected static void NativeOnPendingLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, int countPending, int countRemaining) { Engine.record("NativeOnPendingLocalNotification", alertBody, alertAction, soundName, badgeNumber, notificationId, countPending, countRemaining); }
}
