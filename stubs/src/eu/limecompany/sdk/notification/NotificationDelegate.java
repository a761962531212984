// Stand-in for the Lime Company beacon SDK's eu.limecompany.sdk.notification.NotificationDelegate (not served by
// any registry).
package eu.limecompany.sdk.notification;

import eu.limecompany.sdk.data.LimeRule;

public interface NotificationDelegate {

    boolean shouldDisplayNotification(LimeRule limeRule);

    void onNotificationDisplayed(LimeRule limeRule);

    void onNotificationSurpressed(LimeRule limeRule);
}
