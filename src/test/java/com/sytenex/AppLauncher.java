package com.sytenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app as a user would (SplashScreen, the app's own AppController) with the phone's part
 * played by {@link Phone}, prints the screen, then follows commands from standard input, one a line:
 * tap ID, type ID TEXT, item LIST-ID POSITION, menu ITEM-ID, back, pick FILE, gallery FILE, screen, shot FILE, wait.
 * Not a surefire test (its name does not end in Test): run through {@link AppMain}.
 */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone(System.getProperty("email", "user@example.com"));
        phone.launch(SplashScreen.class, null);
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "tap": phone.tap(w[1]); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "item": phone.item(w[1], Integer.parseInt(w[2])); break;
                    case "menu": phone.menu(w[1]); break;
                    case "back": phone.back(); break;
                    case "pick": phone.pick(new File(w[1])); break;
                    case "gallery": phone.gallery(new File(w[1])); break;
                    case "shot": phone.shot(new File(w[1])); break;
                    case "wait":
                        for (int i = 0; i < 50; i++) {
                            Thread.sleep(100);
                            phone.settle();
                        }
                        break;
                    case "screen": case "": break;
                    default: System.out.println("unknown command: " + w[0]);
                }
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e.getMessage());
            }
            for (android.content.Intent outside : phone.outside) {
                System.out.println("phone: another app was asked to " + outside);
            }
            phone.outside.clear();
            System.out.print(phone.screen());
        }
    }
}
