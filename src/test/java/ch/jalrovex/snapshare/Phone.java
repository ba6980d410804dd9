package ch.jalrovex.snapshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.jalrovex.snapshare.bean.ContextBean;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao_;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.repository.file.ShareFileDao;
import ch.jalrovex.snapshare.ui.utility.WindowUtils_;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a phone does around the app under Robolectric: starts activities from its manifest, keeps
 * them on a stack, hands results back, lets time pass and taps views. The user has allowed the
 * camera and the storage.
 */
public class Phone {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();

    public Phone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a new app process: the singletons of an earlier test's app are gone
        forget(SessionBean.class, "INSTANCE");
        forget(ContextBean.class, "INSTANCE");
        forget(ImagePreviewFileDao_.class, "instance_");
        forget(ImageLogoDao_.class, "instance_");
        forget(WindowUtils_.class, "instance_");
        forget(ShareFileDao.class, "instance");
    }

    private static void forget(Class<?> type, String singleton) {
        try {
            Field field = type.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as the launcher does. */
    public Phone launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    /** Starts the activity of the app that the manifest names for the intent. */
    public Phone launch(Intent intent) {
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        start(intent, -1);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The dialog on top of the screen, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public <T extends View> T view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = dialog();
        T view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : top().findViewById(id);
    }

    public Phone click(String idName) {
        View view = view(idName);
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("no view " + idName + " shown on " + describe());
        }
        view.performClick();
        return settle();
    }

    /** Hands a QR code to the scanner on screen, as its camera view does once it reads one. */
    public Phone scan(String text) {
        ((ZXingScannerView.ResultHandler) top()).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return settle();
    }

    /**
     * Drags a finger across the view from one of its points to another; the screen draws the view
     * after each step.
     */
    public Phone drag(String idName, float fromX, float fromY, float toX, float toY) {
        View view = view(idName);
        Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float part = Math.min(i, 2) / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], fromX + (toX - fromX) * part, fromY + (toY - fromY) * part, 0));
            view.draw(screen);
        }
        return settle();
    }

    public Phone back() {
        top().onBackPressed();
        return settle();
    }

    /** Lets time pass until the app has nothing left to do, for at most about a minute. */
    public Phone settle() {
        return run(60_000, true);
    }

    /**
     * Lets the given time pass, even while the app keeps busy: on the app's clock and, for threads
     * that keep time by the wall clock like the camera's, about as much real time.
     */
    public Phone waitFor(long millis) {
        return run(millis, false);
    }

    private Phone run(long millis, boolean untilQuiet) {
        int quietRounds = 0;
        for (long elapsed = 0; elapsed < millis; elapsed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // waits for a running upload to end
            shadowOf(SnapShareApplication.getInstance().getUploadHandler().getLooper()).idle();
            boolean changed = followActivities();
            ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
            boolean busy = changed || background.getActiveCount() > 0 || !background.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quietRounds = busy ? 0 : quietRounds + 1;
            if (untilQuiet && quietRounds >= 5) {
                break;
            }
            try {
                Thread.sleep(untilQuiet ? 20 : 100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** Starts what the top activity asked for and closes finished activities. */
    private boolean followActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                continue; // the system's own question, such as for a permission
            }
            stack.peek().controller.pause();
            start(next.intent, next.requestCode);
            changed = true;
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            Screen finished = stack.pop();
            Activity activity = finished.controller.get();
            finished.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> previous = stack.peek().controller;
                previous.restart();
                if (finished.requestCode >= 0) {
                    shadowOf(previous.get()).callOnActivityResult(finished.requestCode,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                previous.resume();
            }
            changed = true;
        }
        return changed;
    }

    private void start(Intent intent, int requestCode) {
        Screen below = stack.peek();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) {
            below.controller.stop();
        }
    }

    /** The screen on top with its texts, and the texts of a dialog over it. */
    public String describe() {
        StringBuilder text = new StringBuilder("Screen: ").append(top() == null ? "none" : top().getClass().getSimpleName());
        if (top() != null) {
            appendTexts(top().getWindow().getDecorView(), text);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("\nDialog:");
            appendTexts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
