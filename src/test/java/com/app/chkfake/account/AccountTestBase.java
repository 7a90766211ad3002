package com.app.chkfake.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;

/**
 * Every account test starts where a new user starts, as the guest the app's start makes, and ends
 * with the messages it showed timed out: a message still on screen when a test ends would hold
 * back the next test's messages.
 */
public abstract class AccountTestBase {

    @Before
    public void startAsGuest() {
        Accounts.startAsGuest();
    }

    @After
    public void letMessagesTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
