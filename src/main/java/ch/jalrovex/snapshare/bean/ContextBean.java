/*
 * Lazily builds one shared instance holding the application context; the first getInstance call
 * points its inherited bus field at the SessionBean singleton and fills the rate limiter map, and
 * later calls return that same object.
 */
package ch.jalrovex.snapshare.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContextBean extends RateLimitedBean {

    private static ContextBean INSTANCE;

    private Context context;

    private ContextBean(final Context context) {
        this.context = context;
    }

    public static ContextBean getInstance(final Context context) {
        if (INSTANCE == null) {
            // The previous view-change notifier is set aside and put back after init, so any
            // notifier installed by the caller survives this construction.
            final OnViewChangedNotifier backup = OnViewChangedNotifier.replaceNotifier(null);
            INSTANCE = new ContextBean(context.getApplicationContext());
            INSTANCE.init();
            OnViewChangedNotifier.replaceNotifier(backup);
        }
        return INSTANCE;
    }

    private void init() {
        this.appBean = SessionBean.getInstance(context);
        this.initRateLimiters();
    }

}
