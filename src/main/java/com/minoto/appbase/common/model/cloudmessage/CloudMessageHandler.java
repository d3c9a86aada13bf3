/*
 * Contract each dispatched handler implements: receive the message type and its bundle.
 */
package com.minoto.appbase.common.model.cloudmessage;

import android.os.Bundle;

public interface CloudMessageHandler {

    void handle(String type, Bundle bundle);

}
