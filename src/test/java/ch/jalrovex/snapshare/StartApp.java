package ch.jalrovex.snapshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, as a phone's launcher does, and prints what the
 * screen shows. Not part of the test suite: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Phone phone = new Phone().launch();
        System.out.println(phone.describe());
    }
}
