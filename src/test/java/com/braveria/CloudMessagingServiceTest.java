package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingServiceTest {

    @Test
    public void manifestHandlerTakesAMessage() throws Exception {
        Host.start("{}");
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.braveria")
                .putExtra("gcm.notification.title", "Hi");
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(message, 0);
        assertEquals(1, handlers.size());
        assertEquals(CloudMessagingService.class.getName(), handlers.get(0).serviceInfo.name);
        CloudMessagingService service = Robolectric.buildService(CloudMessagingService.class, message)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
