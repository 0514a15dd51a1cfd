/*
 * Hands RemoteMessage objects straight to KoreaFirebaseMessagingService and reads what it posts to
 * the shadow NotificationManager. A message without an n extra posts nothing; one with n posts a
 * notification whose content intent carries that id. The notification uses a picture when big is
 * set and big text otherwise, and its count is lowered by deleted messages. The last intent then
 * launches MainActivity, which opens that article with the bottom bar hidden.
 */
package com.dalsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J9: a push message becomes a notification whose tap opens its article. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static RemoteMessage message(String n, String big) {
        // The gcm.n keys give the message a notification title and body; n and big are added only
        // when given, so null leaves the key out.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "突發");
        bundle.putString("gcm.n.body", "新劇預告片公開");
        if (n != null) bundle.putString("n", n);
        if (big != null) bundle.putString("big", big);
        return new RemoteMessage(bundle);
    }

    static List<Notification> posted() {
        // The shadow manager keeps every posted notification; the tests read index 0 after each
        // message.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void notificationOpensItsArticle() throws Exception {
        // No activity is built here, so the site and the static state are prepared by hand before
        // the service is set up.
        App.startSite();
        App.freshProcess();
        KoreaFirebaseMessagingService service = Robolectric.setupService(KoreaFirebaseMessagingService.class);

        service.onMessageReceived(message(null, null));
        assertEquals(0, posted().size());

        service.onMessageReceived(message("1002", "http://127.0.0.1:8790/img/red.png?push"));
        Notification notification = posted().get(0);
        assertEquals("突發", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新劇預告片公開", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notification.number);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("1002", open.getStringExtra("n"));

        // without a picture: big text; deleted messages lower the count, never below zero
        service.onDeletedMessages();
        // Two deletions from a count of 1 would reach -1; the next message bringing the number
        // back to exactly 1 shows the count stopped at 0.
        service.onDeletedMessages();
        service.onMessageReceived(message("1003", null));
        notification = posted().get(0);
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("新劇預告片公開", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(1, notification.number);

        // the notifications share one content intent, which carries the newest article
        open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("1003", open.getStringExtra("n"));
        // setup runs the activity through create, start, resume and visible with the
        // notification's saved intent, as a tap would launch it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        DetailTest.waitForTitle(activity, "繁體新聞標題3");
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        // a data-only message, with no notification payload, is posted too
        Bundle data = new Bundle();
        // This bundle has no gcm.n keys, so it has no title or body, yet index 0 then holds a
        // notification for 1004.
        data.putString("n", "1004");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("1004", shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("n"));
    }
}
