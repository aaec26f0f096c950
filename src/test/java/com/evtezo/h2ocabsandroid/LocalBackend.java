package com.evtezo.h2ocabsandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Reaches the servers that stubs/with-backend.sh starts, and waits for the app's callbacks. */
public final class LocalBackend {

    private static final String DATABASE = "http://localhost:5000/";
    private static final String AUTH = "http://localhost:5001/v2/localhost:5000/";

    private LocalBackend() {
    }

    /** Writes JSON at a database path, as the app's server-side tools would. */
    public static void put(String path, String json) {
        request("PUT", DATABASE + path + ".json", json, "application/json");
    }

    /** Reads a database path as a map (or a plain value), null where nothing is stored. */
    public static Object get(String path) {
        return new Gson().fromJson(request("GET", DATABASE + path + ".json", null, null), Object.class);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(String path) {
        return (Map<String, Object>) get(path);
    }

    /** Creates a sign-in account and returns its uid. */
    public static String createUser(String email, String password) {
        String answer = request("POST", AUTH + "users", "email=" + email + "&password=" + password,
                "application/x-www-form-urlencoded");
        return (String) new Gson().fromJson(answer, Map.class).get("uid");
    }

    /** Whether the sign-in server takes this password. */
    public static boolean signInWorks(String email, String password) {
        String answer = request("GET", AUTH + "auth/password?email=" + email + "&password=" + password, null, null);
        return answer.contains("\"token\"");
    }

    /** What the push-registration stand-in has kept of the Parse installations. */
    public static String installations() {
        return request("GET", "http://localhost:5001/parse/classes/_Installation", null, null);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks come from Firebase's threads. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Each row of a list as its texts in the given views, joined by "|", without their leading ":". */
    public static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : ids) {
                String text = ((TextView) row.findViewById(id)).getText().toString();
                texts.append(texts.length() == 0 ? "" : "|").append(text.replaceFirst("^[\\s:\u2002]+", ""));
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /** Runs the main looper for a second and a half, long enough for the database to pass on a change. */
    public static void settle() {
        final long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The texts of all app toasts shown so far. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    /** The entries of a spinner, as text. */
    public static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The text of the latest app toast, or null. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** A new customer account with its /customers record; extra is more JSON fields for it. */
    public static String signedUpCustomer(String email, String password, String extra) {
        String uid = createUser(email, password);
        put("customers/" + uid, "{\"name\":\"Asha Rao\",\"emailId\":\"" + email + "\",\"password\":\"" + password
                + "\",\"mobileNumber\":\"9876500000\",\"inviteCode\":\"AB12cd\",\"notifyWhen\":0"
                + (extra.isEmpty() ? "" : "," + extra) + "}");
        return uid;
    }

    /** Midnight of the day that is days away from today, as the app stores booking dates. */
    public static long midnight(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Moves the default time zone so that the local time of day is hour:minute now. */
    public static void setLocalTime(int hour, int minute) {
        long offset = (hour * 60L + minute) * 60000 - System.currentTimeMillis() % 86400000L;
        offset = Math.floorMod(offset + 12 * 3600000L, 86400000L) - 12 * 3600000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Local"));
    }

    public static String uniqueEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    private static String request(String method, String url, String body, String type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError("backend call failed: " + method + " " + url, e);
        }
    }
}
