/*
 * Passes config, client and context unchanged to ACNotificationManager, so it shares that class's
 * fields and adds the ACNotificationMgrForTest type.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.service.ACNotificationMgrForTest;

/**
 * ACNotificationMgrForTest over the notification service.
 */
public class ACNotificationManagerForTest extends ACNotificationManager implements ACNotificationMgrForTest {
    public ACNotificationManagerForTest(ACConfig config, ACClient client, ACContext context) {
        super(config, client, context);
    }
}
