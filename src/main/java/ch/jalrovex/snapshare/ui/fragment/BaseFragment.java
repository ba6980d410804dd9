/*
 * Base fragment that ties each subclass to the injected ottoBus. It registers itself once
 * injection finishes and unregisters in onDestroy, so subclasses receive bus events in between.
 */
package ch.jalrovex.snapshare.ui.fragment;

import androidx.fragment.app.Fragment;

import ch.jalrovex.snapshare.bean.AppBean;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseFragment extends Fragment {

    @Bean
    public AppBean ottoBus;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ottoBus.unregister(this);
    }

    @AfterInject
    public void register() {
        ottoBus.register(this);
    }
}
