/*
 * Lazily created singleton event bus tied to the application context; as an AppBean it accepts
 * posts from any thread, and getInstance returns the same instance after the first call.
 */
package ch.jalrovex.snapshare.bean;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionBean extends AppBean {

    private static SessionBean INSTANCE;

    private Context context;

    private SessionBean(final Context context) {
        this.context = context;
    }

    public static SessionBean getInstance(final Context context) {
        if (INSTANCE == null) {
            // As in ContextBean, the caller's view-change notifier is set aside during
            // construction and restored afterwards.
            final OnViewChangedNotifier backup = OnViewChangedNotifier.replaceNotifier(null);
            INSTANCE = new SessionBean(context.getApplicationContext());
            INSTANCE.init();
            OnViewChangedNotifier.replaceNotifier(backup);
        }
        return INSTANCE;
    }

    /**
     * Empty; getInstance still calls it before returning the new instance.
     */
    private void init() {
    }

}
