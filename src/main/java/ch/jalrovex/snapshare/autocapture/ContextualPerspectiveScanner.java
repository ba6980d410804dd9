/*
 * Builds a PerspectiveScanner by hand from a Context: the private constructor stores it, then
 * fills the inherited prefs and sensorManager fields, and only after that calls initSensors, which
 * needs sensorManager to be set.
 */
package ch.jalrovex.snapshare.autocapture;

import android.content.Context;
import android.hardware.SensorManager;

import ch.jalrovex.snapshare.repository.store.PrefManager_;

public final class ContextualPerspectiveScanner extends PerspectiveScanner {

    private Context context;

    private ContextualPerspectiveScanner(Context context) {
        this.context = context;
        wireDependencies();
    }

    public static ContextualPerspectiveScanner create(Context context) {
        return new ContextualPerspectiveScanner(context);
    }

    private void wireDependencies(){
        prefs = new PrefManager_(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        initSensors();
    }
}
