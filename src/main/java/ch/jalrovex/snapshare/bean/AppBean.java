package ch.jalrovex.snapshare.bean;

import eventbus.DispatchPolicy;
import eventbus.EventDispatcher;

import org.androidannotations.annotations.EBean;

/**
 * Singleton event dispatcher using the default dispatch policy.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppBean extends EventDispatcher {

    public AppBean() {
        super(DispatchPolicy.DEFAULT);
    }

}
