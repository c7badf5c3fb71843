package com.sytenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the phone's part around the app, for the start and the tests: starts the backend stand-in,
 * grants the permissions, gives a GPS fix and a geocoder address, answers the account picker,
 * launches the activities the app starts, hands results back, and reads or drives the screen.
 */
public class Phone {
    public static final double LATITUDE = 28.6139, LONGITUDE = 77.2090;

    /** One running activity, who started it and with which request. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        /** Who started it; null for the launch and for what the system started (the start's `open`). */
        Activity starter;
        final Intent request;
        /** Its request code; forwarded: it answers its starter's caller (FLAG_ACTIVITY_FORWARD_RESULT). */
        int code = -1;
        boolean forwarded;
        Entry(ActivityController<? extends Activity> controller, Activity starter, Intent request) {
            this.controller = controller;
            this.starter = starter;
            this.request = request;
        }
    }

    public final List<Entry> stack = new ArrayList<>();
    /** Intents for other apps (dial, share, market, camera...), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    /** What the activities the system started answered when they finished, newest last. */
    public final List<String> answers = new ArrayList<>();
    String email;
    Activity pendingStarter;
    Intent pendingRequest;

    public Phone(String email) throws Exception {
        this.email = email;
        // As on a phone: Retrofit then hands its callbacks to the main thread, as the app expects.
        System.setProperty("java.vm.name", "Dalvik");
        backend.LocalBackend.start();
        delivered = backend.LocalBackend.outbox().size();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, "android.permission.BROADCAST_SMS");
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Janpath, Connaught Place, New Delhi 110001, India");
        address.setFeatureName("12");
        address.setSubLocality("Connaught Place");
        address.setLocality("New Delhi");
        address.setAdminArea("Delhi");
        address.setPostalCode("110001");
        address.setCountryName("India");
        address.setLatitude(LATITUDE);
        address.setLongitude(LONGITUDE);
        List<Address> addresses = new ArrayList<>();
        addresses.add(address);
        Geocoding.addresses = addresses;
        // As on a phone, the public folders (Pictures, DCIM) lie inside the external storage, which
        // stays the same folder while the JVM runs (the app's FileProvider keeps its roots).
        File storage = new File("target/phone-storage-" + ProcessHandle.current().pid()).getAbsoluteFile();
        storage.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Entry(c, null, null));
        settle();
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        if (!cls.isInstance(a)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found "
                    + (a == null ? "nothing" : a.getClass().getSimpleName()));
        }
        return (T) a;
    }

    /** Lets time pass: runs the main looper, follows started and finished activities. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            deliverSms();
            if (!step()) {
                return;
            }
        }
    }

    /** Waits (up to 20 s of real time) until the condition holds, settling meanwhile. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (holds(condition)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The condition, false while a view it looks for is not on the screen yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** Waits until an activity of the class is on top. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(top()));
        return top(cls);
    }

    private boolean step() {
        boolean changed = false;
        Activity current = top();
        if (current == null) {
            return false;
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(current).getNextStartedActivityForResult()) != null) {
            shadowOf(current).getNextStartedActivity();
            open(current, started.intent, started.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (a.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (e.starter == null && e.request != null) {
                    Intent data = shadowOf(a).getResultIntent();
                    String extras = data == null || data.getExtras() == null ? "{}" : data.getExtras().toString();
                    answers.add(a.getClass().getSimpleName() + " answered " + shadowOf(a).getResultCode() + " "
                            + extras.replaceFirst("^Bundle\\[(.*)\\]$", "$1"));
                }
                if (wasTop) {
                    e.controller.pause().stop();
                }
                e.controller.destroy();
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(stack.size() - 1).controller;
                    back.restart().start();
                    if (e.request != null && e.starter == back.get() && e.forwarded) {
                        shadowOf(e.starter).callOnActivityResult(e.code, shadowOf(a).getResultCode(),
                                shadowOf(a).getResultIntent());
                    } else if (e.request != null && e.starter == back.get()) {
                        shadowOf(e.starter).receiveResult(e.request, shadowOf(a).getResultCode(),
                                shadowOf(a).getResultIntent());
                    }
                    back.resume().visible();
                    // What the uncovered activity started or finished meanwhile: the next step.
                    return true;
                }
                changed = true;
            }
        }
        return changed;
    }

    private void open(Activity starter, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(starter.getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(starter.getPackageName())) {
            outside.add(intent);
            if ("com.google".equals(firstAccountType(intent)) || intent.getAction() != null
                    && intent.getAction().endsWith("CHOOSE_ACCOUNT")) {
                shadowOf(starter).receiveResult(intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
            } else if (requestCode >= 0) {
                pendingStarter = starter;
                pendingRequest = intent;
            }
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1).controller;
            previous.pause();
            Intent launched = new Intent(intent).setComponent(component);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launched).setup();
            previous.stop();
            Entry entry = new Entry(c, starter, requestCode >= 0 ? intent : null);
            entry.code = requestCode;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                // The starter's own caller gets the result, as Android forwards it.
                for (Entry e : stack) {
                    if (e.controller.get() == starter) {
                        entry = new Entry(c, e.starter, e.request);
                        entry.code = e.code;
                        entry.forwarded = true;
                    }
                }
            }
            stack.add(entry);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The system starts the app's activity by its simple class name, as an intent from outside would. */
    public void start(String name, Intent intent) {
        open(top(), intent.setClassName(top(), "com.sytenex." + name), 0);
        stack.get(stack.size() - 1).starter = null;
        settle();
    }

    private static String firstAccountType(Intent intent) {
        String[] types = intent.getStringArrayExtra("allowableAccountTypes");
        return types != null && types.length > 0 ? types[0] : null;
    }

    /** Fills Login_Page (on top) and lets the OTP SMS arrive, until Login_Page has gone on. */
    public void signIn(String name, String mobile) {
        waitFor(Login_Page.class);
        type("login_name", name);
        type("login_mobile", mobile);
        tap("login_submit");
        waitFor("sign-in", () -> !(top() instanceof Login_Page) && !(top() instanceof Otp_Section));
    }

    /** Answers the pending camera or picker request with the file, as the other app would. */
    public void pick(File file) throws Exception {
        if (pendingRequest == null) {
            throw new AssertionError("no camera or picker is waiting");
        }
        Intent request = pendingRequest;
        Activity starter = pendingStarter;
        pendingRequest = null;
        Intent data = new Intent().setData(Uri.fromFile(file));
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = starter.getContentResolver().openOutputStream(output)) {
                out.write(java.nio.file.Files.readAllBytes(file.toPath()));
            }
        }
        data.putExtra("all_path", new String[] {file.getAbsolutePath()});
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()) && output == null) {
            // Without EXTRA_OUTPUT a camera app hands back a small bitmap as "data".
            data.putExtra("data", android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        shadowOf(starter).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    /**
     * Delivers the SMS the server sent to this phone's number (as SMS_RECEIVED), while sms is on,
     * each two seconds after it was first seen in the outbox, as a network takes its time.
     */
    private void deliverSms() {
        List<java.util.Map<String, Object>> box = backend.LocalBackend.outbox();
        if (delivered < box.size() && seen == 0) {
            seen = System.currentTimeMillis();
        }
        if (seen == 0 || System.currentTimeMillis() - seen < 2000) {
            return;
        }
        seen = 0;
        for (; sms && delivered < box.size(); delivered++) {
            java.util.Map<String, Object> sms = box.get(delivered);
            if (sms.containsKey("otp")) {
                // The OTP was asked for on this phone, so it went to this phone's number.
                number = (String) sms.get("to");
            }
            if (!sms.get("to").equals(number)) {
                continue;
            }
            Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                    new Object[] {pdu((String) sms.get("from"), (String) sms.get("text"))}).putExtra("format", "3gpp");
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
    }

    int delivered;
    long seen;
    /** This phone's number: the mobile the OTP was sent to (and signed in with). */
    String number;
    /** Whether SMS reach the phone. */
    public boolean sms = true;

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) in the default 7-bit alphabet. */
    static byte[] pdu(String from, String text) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        if (from.matches("[0-9]+")) {
            out.write(from.length());
            out.write(0x81);
            String digits = from.length() % 2 == 1 ? from + "F" : from;
            for (int i = 0; i < digits.length(); i += 2) {
                out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            }
        } else {
            byte[] packed = septets(from);
            out.write((from.length() * 7 + 3) / 4);
            out.write(0xD0);
            out.write(packed, 0, packed.length);
        }
        out.write(0);
        out.write(0);
        out.write(new byte[] {0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = septets(text);
        out.write(text.length());
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] septets(String s) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int acc = 0, bits = 0;
        for (char c : s.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    /** A small JPEG photo, as a camera would make. */
    public static File photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name + ".jpg");
        java.nio.file.Files.write(file.toPath(), jpeg(color));
        return file;
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The phone's camera (the start's): a picture it takes reaches the JPEG callback as a real photo. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class Lens extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject
        android.hardware.Camera camera;

        @Override
        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(0xFF3366CC), camera);
            }
        }
    }

    /** The window the user sees: the newest showing dialog, else the top activity. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // as on a phone, a dialog's window goes with its screen when the screen is destroyed
        Activity owner = dialog == null ? null : activity(dialog.getContext());
        if (dialog != null && dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    public View view(String idName) {
        View v = byId(idName);
        if (v == null) {
            throw new AssertionError("no view " + idName + " on the screen\n" + screen());
        }
        return v;
    }

    private View byId(String idName) {
        View root = window();
        int id = root.getResources().getIdentifier(idName, "id", "com.sytenex");
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) {
            id = root.getResources().getIdentifier(idName, "id", "android");
            v = id == 0 ? null : root.findViewById(id);
        }
        return v;
    }

    /** The view, once it is on the screen (a progress dialog may cover it for a while). */
    private View await(String idName) {
        waitFor(idName, () -> byId(idName) != null);
        return byId(idName);
    }

    /**
     * Taps the view with this id (or, on a view that handles no tap, the first one inside it that
     * does), else the view whose text starts with the text (or its first tappable parent).
     */
    public void tap(String idOrText) {
        waitFor(idOrText, () -> find(idOrText) != null);
        View v = find(idOrText);
        (v.isClickable() ? v : clickable(v)).performClick();
        settle();
    }

    private View find(String idOrText) {
        View v = byId(idOrText);
        if (v != null) {
            return v;
        }
        v = withText(window(), idOrText);
        while (v != null && !v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the text; in a search box it also presses the search key. */
    public void type(String idName, String text) {
        View field = await(idName);
        ((EditText) field).setText(text);
        for (View v = field; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v instanceof android.support.v7.widget.SearchView) {
                ((android.support.v7.widget.SearchView) v).setQuery(text, true);
                break;
            }
        }
        settle();
    }

    /** Taps row `position` of a list (ListView, GridView or RecyclerView). */
    public void item(String idName, int position) {
        View list = await(idName);
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            scrollTo(rv, position);
            rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            View row = av.getAdapter().getView(position, null, av);
            if (av.getOnItemClickListener() == null) {
                // The adapter's row handles its own taps.
                clickable(row).performClick();
            } else {
                av.performItemClick(row, position, av.getAdapter().getItemId(position));
            }
        }
        settle();
    }

    private static void scrollTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /** Scrolls the list to its end, as a finger would (its scroll listeners see it). */
    public void scroll(String idName) {
        RecyclerView rv = (RecyclerView) await(idName);
        scrollTo(rv, rv.getAdapter().getItemCount() - 1);
        settle();
    }

    /** Pulls the swipe-to-refresh layout down: it shows its spinner and its OnRefreshListener runs. */
    public void pull(String idName) throws Exception {
        android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) await(idName);
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        settle();
    }

    /** The phone loses or regains its (Wi-Fi) connection. */
    public void network(boolean on) {
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The first view (depth first) that has a click listener, else the view itself. */
    static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
            return v;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found.hasOnClickListeners()) {
                return found;
            }
        }
        return v;
    }

    /** Picks a menu item of the activity's options menu or of a navigation drawer. */
    public void menu(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", "com.sytenex");
        if (!shadowOf(top()).clickMenuItem(id)) {
            waitFor("the drawer", () -> findNavigation(window()) != null);
            View nav = findNavigation(window());
            ((android.support.design.widget.NavigationView) nav).getMenu().performIdentifierAction(id, 0);
        }
        settle();
    }

    private static View findNavigation(View v) {
        if (v instanceof android.support.design.widget.NavigationView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findNavigation(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /**
     * Every visible text on the screen, one line each with its view id, fields' errors, new toasts
     * and each map's markers and route lines.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top() == null ? "(no activity)" : top().getClass().getSimpleName()).append('\n');
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            sb.append("toast: ").append((Object) org.robolectric.util.ReflectionHelpers.getField(
                    shadowOf(toasts.get(toastsSeen)), "text")).append('\n');
        }
        if (top() != null) {
            dump(window(), sb);
        }
        return sb.toString();
    }

    int toastsSeen;

    /** True when some visible view on the screen shows this text. */
    public boolean shows(String text) {
        return screen().contains(text);
    }

    private static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        com.google.android.gms.maps.GoogleMap map = map(v);
        if (map != null) {
            List<String> titles = new ArrayList<>();
            for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
                titles.add(marker.getTitle());
            }
            sb.append(id).append(": ").append(titles.size()).append(titles.size() == 1 ? " marker (" : " markers (")
                    .append(String.join("; ", titles)).append(')');
            for (com.google.android.gms.maps.model.Polyline route : map.getPolylines()) {
                sb.append(", route of ").append(route.getPoints().size()).append(" points");
            }
            sb.append('\n');
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(id.isEmpty() ? "-" : id).append(": ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadData() != null) {
            // the text of the page a WebView shows (help texts, ad title and description)
            sb.append(id.isEmpty() ? "-" : id).append(": ").append(android.text.Html.fromHtml(
                    shadowOf((android.webkit.WebView) v).getLastLoadData().data).toString().trim()).append('\n');
        } else if (!id.isEmpty() && !(v instanceof ViewGroup) || v instanceof AdapterView
                || v instanceof RecyclerView) {
            sb.append(id).append(" [").append(v.getClass().getSimpleName()).append("]\n");
        }
        if (v instanceof TextView && ((TextView) v).getError() != null) {
            sb.append(id.isEmpty() ? "-" : id).append(" error: ").append(((TextView) v).getError()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The activity that a view's or dialog's context stands for, else null. */
    private static Activity activity(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The map stand-in whose MapFragment shows this view, else null. */
    private static com.google.android.gms.maps.GoogleMap map(View v) {
        Activity a = activity(v.getContext());
        android.app.Fragment f = a != null && v.getId() > 0 ? a.getFragmentManager().findFragmentById(v.getId()) : null;
        return f instanceof com.google.android.gms.maps.MapFragment && f.getView() == v
                ? ((com.google.android.gms.maps.MapFragment) f).getMap() : null;
    }

    /** Saves what the screen shows as a PNG. */
    public void shot(File file) throws Exception {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The phone's geocoder: every Geocoder of the app finds the phone's address. */
    @org.robolectric.annotation.Implements(Geocoder.class)
    public static class Geocoding {
        static List<Address> addresses = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** Puts a photo into the phone's gallery (the media store the gallery picker lists). */
    public void gallery(File photo) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The phone's media store for images: rows of _id and _data (the file), new photos written to
     * files under DCIM (MediaStore.Images.Media.insertImage), listed by _id.
     */
    public static class Gallery extends android.content.ContentProvider {
        final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) != null && (uri.getLastPathSegment().equals("media")
                        || uri.getLastPathSegment().equals(String.valueOf(i + 1)))) {
                    cursor.addRow(new Object[] {i + 1, files.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            String path = values.getAsString(MediaStore.Images.Media.DATA);
            Uri row = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() + 1);
            if (path == null) {
                // A new photo (insertImage): its bytes go to a file under DCIM, through a plain stream.
                File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
                dir.mkdirs();
                final File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                path = file.getAbsolutePath();
                shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                    try {
                        return new FileOutputStream(file);
                    } catch (java.io.FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            files.add(path);
            return row;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            files.set(Integer.parseInt(uri.getLastPathSegment()) - 1, null);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
