// Stand-in for the AIHelp customer-support SDK: init with app key, domain and app id.
package net.aihelp.init;

import android.content.Context;

public class AIHelpSupport {
    /** appKey, domain, appId of the last init, or null while not initialised. */
    public static String[] initArgs;

    public static void init(Context context, String appKey, String domain, String appId) {
        initArgs = new String[] {appKey, domain, appId};
    }
}
