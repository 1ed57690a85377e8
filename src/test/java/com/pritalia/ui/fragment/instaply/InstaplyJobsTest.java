/*
 * Opens the chat menu entry for member 1 and checks, through the support fragment manager, that
 * the fragment placed in the chat container is the chat SDK's conversation fragment. The sign-out
 * after the test keeps member 1 from carrying into other tests.
 */
package com.pritalia.ui.fragment.instaply;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.instaply.sdk.InstaplySharedAPI;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.ui.fragment.Content2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member's chat signs in to the chat service and shows the conversation. */
@RunWith(RobolectricTestRunner.class)
public class InstaplyJobsTest {

    @After
    public void signOut() {
        Content2Host.signOut();
    }

    @Test
    public void memberSeesTheConversation() {
        AppHost host = Content2Host.open(1, "instaply");
        assertTrue(((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(R.id.instaply_container) instanceof InstaplySharedAPI.ConversationFragment);
    }
}
