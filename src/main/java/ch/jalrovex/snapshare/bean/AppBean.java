package ch.jalrovex.snapshare.bean;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.androidannotations.annotations.EBean;

/**
 * Singleton event bus. Events are posted from background threads too, so any thread may post.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppBean extends Bus {

    public AppBean() {
        super(ThreadEnforcer.ANY);
    }

}
