// Stand-in for the push SDK's service interface (outside code that can't be had here).
package com.ea.eadp.pushnotification.services;

public interface IPushService
{
    void sendTrackingEvent(String pushId, String pnType, String eventType);

    void persistTrackingEvent(String pushId, String pnType, String eventType);
}
