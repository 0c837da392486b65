/*
 * The start: hosts GameActivity under Robolectric against the stand-in account server at the
 * settings' address (127.0.0.1:18080), plays a guest login on the login screen as a player would,
 * and prints what the game receives. Run it with the README's start command.
 */
package com.torrora.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.account.session.GuestBindFragment;
import com.account.stub.AccountServer;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.login.HWLoginActivity;
import com.unity3d.player.QuickSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Drains the main looper, then polls the supplier, with up to 500 rounds and 10 ms sleeps, so
     * about 5 seconds of sleep before it gives up. A null from the supplier means "not yet", so
     * callers return null to keep waiting.
     */
    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Runs the main-thread tasks that are due, so answers posted to the main thread can
            // land before the check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("no answer in time");
    }

    @Test
    public void run() throws Exception {
        // The server is started before the game activity is built; the finally block stops it even
        // when a step throws.
        AccountServer server = AccountServer.start(18080);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // GameActivity asks for login only after its init callback, so the started-activity
            // intent can appear some rounds later. getNextStartedActivity takes the intent off the
            // queue.
            Intent login = waitFor(() -> shadowOf(game).getNextStartedActivity());
            // Robolectric only records started activities, so the login screen is built here from
            // the captured intent.
            HWLoginActivity screen = Robolectric.buildActivity(HWLoginActivity.class, login).setup().get();
            // The login page is added to qg_main_content by a fragment transaction, so it may be
            // missing right after setup.
            Fragment page = waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.qg_main_content));
            View view = page.requireView();
            System.out.println("login page: " + page.getClass().getSimpleName());
            ((CheckBox) view.findViewById(R.id.cb_agree)).setChecked(true);
            view.findViewById(R.id.ll_guest_login_new).performClick();
            // Any other fragment in qg_main_content yields null here, so only GuestBindFragment
            // ends the wait.
            Fragment bind = waitFor(() -> {
                Fragment f = screen.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
                return f instanceof GuestBindFragment ? f : null;
            });
            System.out.println("guest logged in; page: " + bind.getClass().getSimpleName());
            bind.requireView().findViewById(R.id.tv_continue).performClick();
            // The supplier returns the collection itself once it holds something, which ends the
            // wait.
            waitFor(() -> QuickSDK.received.isEmpty() ? null : QuickSDK.received);
            System.out.println("the game received: " + QuickSDK.received);
        } finally {
            // Frees port 18080 for the next run.
            server.stop();
        }
    }
}
