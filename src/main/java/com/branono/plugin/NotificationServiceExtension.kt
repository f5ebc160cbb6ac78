package com.branono.plugin

import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension

class NotificationServiceExtension : INotificationServiceExtension {
    /**
     * Skipping event.preventDefault() leaves OneSignal's normal display of the notification
     * unchanged.
     */
    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        // Do nothing and let OneSignal handle it.
        event.notification
    }
}
