package com.sytenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (SplashScreen, the app's own AppController) with the phone's part
 * played by {@link Phone} and the server's sample data (stubs/backend/sample-data.txt) loaded, prints
 * the screen, then follows commands from standard input, one a line: tap ID-OR-TEXT, type ID TEXT,
 * item LIST-ID POSITION, menu ITEM-ID, back, pick FILE, gallery FILE, scroll LIST-ID, pull ID,
 * network on|off, open CLASS EXTRAS, screen, shot FILE, wait.
 * Not a surefire test (its name does not end in Test): run through {@link AppMain}.
 */
@RunWith(ApacheFriendlyRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Lens.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone(System.getProperty("email", "user@example.com"));
        backend.LocalBackend.seed(new File("stubs/backend/sample-data.txt"));
        phone.launch(SplashScreen.class, null);
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "tap": phone.tap(line.trim().substring(4)); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "item": phone.item(w[1], Integer.parseInt(w[2])); break;
                    case "menu": phone.menu(w[1]); break;
                    case "back": phone.back(); break;
                    case "pick": phone.pick(new File(w[1])); break;
                    case "gallery": phone.gallery(new File(w[1])); break;
                    case "shot": phone.shot(new File(w[1])); break;
                    case "scroll": phone.scroll(w[1]); break;
                    case "pull": phone.pull(w[1]); break;
                    case "network": phone.network(w[1].equals("on")); break;
                    case "open": phone.start(w[1], extras(w.length > 2 ? w[2] : "")); break;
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
            for (String answer : phone.answers) {
                System.out.println("phone: " + answer);
            }
            phone.answers.clear();
            System.out.print(phone.screen());
        }
    }

    /** The extras of `key=value&key:int=N&key:list=a,b` (values URL-encoded). */
    static android.content.Intent extras(String spec) {
        android.content.Intent intent = new android.content.Intent();
        for (String pair : spec.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            String key = kv[0].replaceFirst(":(int|list)$", "");
            if (kv[0].endsWith(":int")) {
                intent.putExtra(key, Integer.parseInt(kv[1]));
            } else if (kv[0].endsWith(":list")) {
                ArrayList<String> values = new ArrayList<>();
                for (String v : kv[1].split(",")) {
                    values.add(URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
                intent.putStringArrayListExtra(key, values);
            } else {
                intent.putExtra(key, URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return intent;
    }
}
