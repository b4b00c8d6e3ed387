package com.fenvabex.libpromo;

import java.io.Serializable;

/**
 * Hears the in-app promote messages sent through LocalBroadcastReceiverManager.sendMessage.
 */
public interface IPromoteMessageListener {
    void onReceived(int eventId, Serializable data);
}
