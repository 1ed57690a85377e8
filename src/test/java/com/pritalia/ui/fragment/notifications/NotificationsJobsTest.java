/*
 * Member 1's notifications screen, fed by the polling service, must list a pending friend request
 * and an accepted friend while leaving out one contact's entry. The whole screen text is the
 * failure message, and the after-method signs out.
 */
package com.pritalia.ui.fragment.notifications;

import static org.junit.Assert.assertTrue;

import com.pritalia.AppHost;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The polling service feeds the member's requests and contact history into the list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    @Test
    public void pendingRequestAndContactsAreListed() {
        AppHost host = Content2Host.open(1, "notifications");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Oscar souhaite vous ajouter à ses amis") && screen.contains("Erik est votre ami") && !screen.contains("Sara N"));
    }
}
