/*
 * Gives Robolectric tests a live VendorApiServer, test data on it and helpers for driving the
 * app's screens. standIn starts one server per test run and points the app at it. The app can also
 * be pointed at a server that answers every call with an error, or at a port where nothing
 * listens, by setting a system property and clearing the app's cached Retrofit. signUp,
 * loggedInAccount and registerProduct post directly with OkHttp and always go to sServer, so
 * standIn must have run first. The UI helpers run the main looper, read and answer the latest
 * dialog, and space clicks apart by the time kept in sLastClick.
 */
package com.zenritor.qrcodereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.utils.CustomAlertDialog;
import com.zenritor.qrcodereader.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import vendorapi.VendorApiServer;

/**
 * Test helpers: the stand-in server started once, accounts and products made on it, the main
 * looper, dialogs and the screens' 800 ms debounce.
 */
final class TestSupport {

    /**
     * Has a lower-case letter, an upper-case letter, a digit and a character that is neither
     * letter nor digit, which checkPassword on the server requires.
     */
    static final String PASSWORD = "Secret#12";
    /**
     * Never stopped here, so accounts and products from earlier tests stay on it; this is why each
     * email, phone and serial is made unique.
     */
    private static VendorApiServer sServer;
    private static HttpServer sScripted;
    /**
     * Raised by each newEmail, newSerial and newPhone call, so two calls within the same nanoTime
     * tick still give different values.
     */
    private static long sCount;
    /**
     * Starts at 0, so the first click never waits.
     */
    private static long sLastClick;

    private TestSupport() {
    }

    /**
     * Points the app at the stand-in, started on a free port the first time.
     */
    static synchronized String standIn() throws IOException {
        // Port 0 lets the system pick a free port, and the synchronized check means only one
        // server is started.
        if (sServer == null) {
            sServer = VendorApiServer.start(0);
        }
        // Repeated on every call because answering or offline may have pointed the app elsewhere
        // since the last call.
        useServer(sServer.baseUrl());
        return sServer.baseUrl();
    }

    /**
     * The base-address setting, read when the app's Retrofit is built.
     */
    static void useServer(String baseUrl) {
        System.setProperty("api.base.url", baseUrl);
        // Clearing the cached instance makes the app build a new client, which reads the address
        // just set.
        ReflectionHelpers.setStaticField(RetrofitClientInstance.class, "sRetrofit", null);
    }

    static String newEmail() {
        return "user" + (++sCount) + "." + System.nanoTime() + "@example.com";
    }

    static String newSerial() {
        return "SN" + (++sCount) + "X" + System.nanoTime();
    }

    static String newPhone() {
        // The remainder is 0 to 8999999998, so the result is 1000000000 to 9999999998, always 10
        // digits as the server's PHONE pattern needs. For example, a remainder of 42 gives
        // 1000000042.
        return String.valueOf(1000000000L + (System.nanoTime() + ++sCount) % 8999999999L);
    }

    /**
     * A server that answers every call with the given error code.
     */
    static void answering(String errorCode) throws IOException {
        // Stopping the previous scripted server frees its port before a new one is bound.
        if (sScripted != null) {
            sScripted.stop(0);
        }
        // The code goes into the JSON unescaped, so it must not contain a quote or backslash.
        byte[] body = ("{\"status\":false,\"error_code\":\"" + errorCode + "\",\"error\":\"scripted\"}").getBytes();
        sScripted = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sScripted.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Always HTTP 400, whatever the code, even for codes such as 17 that the
            // VendorApiServer sends as 401.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sScripted.start();
        useServer("http://127.0.0.1:" + sScripted.getAddress().getPort() + "/");
    }

    /**
     * Points the app at a port where nothing listens.
     */
    static void offline() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket closes when the try block ends, leaving a port with no listener, so the
            // app's calls are refused.
            useServer("http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /**
     * Signs up a new account on the stand-in; returns its email (the password is PASSWORD).
     */
    static String signUp() throws Exception {
        String email = newEmail();
        JSONObject account = new JSONObject().put("first_name", "Ann").put("last_name", "Lee")
                .put("company", "Acme").put("position", "Buyer").put("phone", newPhone())
                .put("email", email).put("password", PASSWORD);
        // No token: a token on this public path would make the server check it.
        post("Registration/saveUserDetails", null, json(account));
        return email;
    }

    /**
     * Signs up a new account and logs in as the app does; returns the token.
     */
    static String loggedInAccount() throws Exception {
        String email = signUp();
        // A failed login gives an error body with no token, so getString throws.
        String token = new JSONObject(post("Login/loginDetails", null,
                json(new JSONObject().put("email", email).put("password", PASSWORD)))).getString("token");
        // Preferences needs its context before any value is written.
        Preferences.setContext(RuntimeEnvironment.getApplication());
        Preferences.setPreference("last_login_user_token", token);
        Preferences.setPreference("authenticate", "qrcode-reader-app-value-yes");
        return token;
    }

    static void registerProduct(String token, String model, String serial) throws Exception {
        JSONArray products = new JSONArray().put(new JSONObject().put("model_no", model)
                .put("serial_no", serial).put("purchase_date", "2026-01-15"));
        // The proof part must be named model_serial_1; without it the server puts the serial under
        // "failed".
        String answer = post("Qrreader/register", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("serial_no", products.toString())
                .addFormDataPart(model + "_" + serial + "_1", "proof.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build());
        // Gson writes no spaces, so this matches only when the success array holds exactly this
        // serial. Any "already_registered", "invalid_serial_no" or "failed" result, or an error
        // body, throws with the reply.
        if (!answer.contains("\"success\":[\"" + serial + "\"]")) {
            throw new AssertionError(answer);
        }
    }

    static String post(String path, String token, RequestBody body) throws IOException {
        // Always sServer, even while the app is pointed at a scripted or offline address.
        Request.Builder request = new Request.Builder().url(sServer.baseUrl() + path).header("language", "en");
        if (token != null) {
            request.header("token", token);
        }
        // Returns the body whatever the HTTP status. Closing the response releases the connection.
        try (Response response = new OkHttpClient().newCall(request.post(body).build()).execute()) {
            return response.body().string();
        }
    }

    static RequestBody json(JSONObject object) {
        return RequestBody.create(MediaType.parse("application/json"), object.toString());
    }

    /**
     * Taps the link of an HTML text and returns the VIEW intent, resolved as the manifest's
     * intent filters resolve it.
     */
    static Intent followLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
        // The text must be Spanned with at least one URLSpan, and its context must be an Activity,
        // where Robolectric records the VIEW intent started by the click.
        Intent intent = shadowOf((Activity) text.getContext()).getNextStartedActivity();
        // Gives null, and so a NullPointerException, when no manifest filter matches the link.
        ActivityInfo target = text.getContext().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // The explicit class lets a test build the target activity from the intent.
        return intent.setClassName(target.packageName, target.name);
    }

    /**
     * The gallery's content Uri of a picture file, answered as the media store answers it.
     */
    static Uri galleryImage(File file) {
        // Registered under the "media" authority, so every query through the content resolver on
        // the returned Uri reaches this provider. Each query, whatever its projection, gets one
        // row holding the file's absolute path in the DATA column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{file.getAbsolutePath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Only the authority matters; the id is not checked by the provider.
        return Uri.parse("content://media/external/images/media/1");
    }

    /**
     * Writes a JPEG of noise, which compresses badly, so the size follows from the dimensions.
     */
    static File jpeg(File file, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels, and so the same file size, for the same dimensions.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam quality = writer.getDefaultWriteParam();
        quality.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality 1 keeps the random pixels, so the size grows with width times height.
        quality.setCompressionQuality(1f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), quality);
        }
        return file;
    }

    /**
     * Lets the Dexter request that a tap started run, with the permissions granted.
     */
    static void grantThroughDexter(String... permissions) {
        // Granted before Dexter's activity runs, so it reports the permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The tap must already have started Dexter's activity, and nothing else since.
        Intent dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        // Delivers the permission callbacks that Dexter posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out on a phone-sized screen and returns the row at the position.
     */
    static View row(RecyclerView rows, int position) {
        // Robolectric does not lay views out by itself; without measure and layout,
        // findViewByPosition finds no row. A row below the 1920-pixel height also gives null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each round runs the main looper's pending tasks, then sleeps 10 ms so background
        // threads, such as network calls to the server, can post their results.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The dialog text in the message usually shows why the wait failed, for example an
                // error reply.
                throw new AssertionError("timed out; dialog on screen: " + dialogMessage());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs tasks that were posted in the same round in which the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message of the CustomAlertDialog on screen, or null.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; null when it is of another class or has been
        // dismissed.
        if (dialog instanceof CustomAlertDialog && dialog.isShowing()) {
            return ((TextView) dialog.findViewById(R.id.txt_alert_message)).getText().toString();
        }
        return null;
    }

    static void waitForMessage(String message) {
        // Exact match; a longer or different message keeps waiting until the timeout.
        waitFor(() -> message.equals(dialogMessage()));
    }

    static void answerDialog(boolean yes) {
        // Throws a NullPointerException if no dialog has been shown. Going through click keeps the
        // debounce spacing.
        click(ShadowDialog.getLatestDialog().findViewById(yes ? R.id.btn_dialog_yes : R.id.btn_dialog_no));
    }

    /**
     * Taps the view once the screens' 800 ms debounce has passed.
     */
    static void click(View view) {
        // 820 ms leaves 20 ms of margin over the 800 ms debounce. For example, a last click at
        // 1000 and a current time of 1300 give a wait of 520 ms, until 1820.
        long wait = sLastClick + 820 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Taken just before the click, so the next click is timed from this one.
        sLastClick = System.currentTimeMillis();
        view.performClick();
        // Runs what the click posted to the main looper before the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
