package com.account.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: consent screens, notices, partner SDK start-up, TikTok sharing. */
@RunWith(RobolectricTestRunner.class)
public class Issue7ConsentNoticePartnersTest {

    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(1); }
        return f;
    }

    /** Job 5: images, one image and a video go to TikTok as provider URIs; an outside file toasts. */
    @Test
    public void tikTokShareSendsProviderUris() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File a = file(activity.getFilesDir(), "a.png");
        File b = file(activity.getCacheDir(), "b.png");
        File v = file(activity.getExternalFilesDir(null), "c.mp4");

        TikTokShare.INSTANCE.shareImages(activity, Arrays.asList(a.getPath(), b.getPath()));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.ss.android.ugc.trill", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(
                Uri.parse("content://com.torrora.android.sdk.qgFileProvider/qg_files/a.png"),
                Uri.parse("content://com.torrora.android.sdk.qgFileProvider/qg_cache/b.png")), uris);

        TikTokShare.INSTANCE.shareImage(activity, a.getPath());
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(uris.get(0), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        TikTokShare.INSTANCE.shareVideo(activity, v.getPath());
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.parse("content://com.torrora.android.sdk.qgFileProvider/qg_external_files/c.mp4"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        File outside = file(new File(System.getProperty("java.io.tmpdir")), "outside.mp4");
        TikTokShare.INSTANCE.shareVideo(activity, outside.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error sharing to TikTok:"));
    }
}
