package ch.jalrovex.snapshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, as a phone's launcher does, and prints what the
 * screen shows. Not part of the test suite: run it with mvn -q test -Dtest=StartApp
 *
 * <p>-Dactions="a;b;..." then does what a user does, printing the screen after each step:
 * click:ID taps the view with that id, scan:TEXT holds a QR code with that text before the
 * scanner, wait:MS lets that much time pass, back presses Back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Phone phone = new Phone().launch();
        System.out.println(phone.describe());
        for (String action : System.getProperty("actions", "").split(";")) {
            String[] step = action.trim().split(":", 2);
            if (step[0].equals("click")) {
                phone.click(step[1]);
            } else if (step[0].equals("scan")) {
                phone.scan(step[1]);
            } else if (step[0].equals("wait")) {
                phone.waitFor(Long.parseLong(step[1]));
            } else if (step[0].equals("back")) {
                phone.back();
            } else {
                continue;
            }
            System.out.println("> " + action.trim() + "\n" + phone.describe());
        }
    }
}
