/*
 * Shared activity base. Each subclass instance joins the event bus for its whole lifetime. When a
 * CantConnectToServersEvent arrives, it shows a connection-error dialog that closes the screen. It
 * also gives subclasses small UI-thread helpers for fading views and showing centred toasts.
 * Registration in onCreate pairs with removal in onDestroy, so events stop reaching an activity
 * once it is destroyed.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.AppBean;
import ch.jalrovex.snapshare.bean.event.CantConnectToServersEvent;
import ch.jalrovex.snapshare.ui.dialog.QrFailDialog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public class BaseActivity extends AppCompatActivity {

    /**
     * Bus used for registration; it must already be set when onCreate runs, because onCreate
     * registers with it straight away.
     */
    @Bean
    AppBean bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the subscriber methods below receive events from
        // this point until onDestroy.
        bus.register(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        bus.unregister(this);
    }

    @UiThread
    void setUpFadeInAnimation(View v, long mSecs) {
        // Fades from 0.1 alpha rather than fully transparent; the view is made visible first so
        // the animation has something to draw.
        Animation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(mSecs);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(fadeIn);
    }

    @UiThread
    void setUpFadeOutAnimation(View v, long mSecs) {
        Animation fadeout = new AlphaAnimation(1.0f, 0.1f);
        fadeout.setInterpolator(new AccelerateInterpolator());
        fadeout.setDuration(mSecs);
        // Visibility is set right after the animation is attached, so the view ends up hidden when
        // the fade completes.
        v.setAnimation(fadeout);
        v.setVisibility(View.INVISIBLE);
    }

    @Subscribe
    @UiThread
    public void showNoConnection(CantConnectToServersEvent cantConnectToServersEvent) {
        // Dismissing the dialog by any means finishes this activity.
        new QrFailDialog(
                this,
                getString(R.string.alert_serviceConnection_error_title),
                getString(R.string.alert_serviceConnection_error_code),
                getString(R.string.alert_serviceConnection_error_message),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }
        ).show();
    }

    @UiThread
    void showToastCenter(String text){
        // Always uses Toast.LENGTH_SHORT; the other overload takes the length from the caller.
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @UiThread
    void showToastCenter(String text,int length){
        // length goes straight to Toast.makeText, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this, text, length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
