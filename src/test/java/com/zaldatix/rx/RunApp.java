/*
 * Runs one scenario of the app, chosen by the app.args system property, inside a Robolectric
 * sandbox and prints what the screens show. main() runs the launch() test through JUnitCore,
 * prints failure traces and exits 0 or 1. launch() splits the property into a command and its
 * arguments and picks one scenario method. Each scenario builds its activity with Robolectric,
 * drives it with clicks, intents or lifecycle calls, and idles the main looper so posted work
 * runs. It then calls show() to print dialogs and visible text and to save a PNG of the window
 * under target/.
 */
package com.zaldatix.rx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evdedex.infra.md.MarkdownUtils;
import com.evdedex.infra.messaging_ui.MessagingUiInitData;
import com.evdedex.infra.messaging_ui.activity.CobrowseActivity;
import com.evdedex.infra.messaging_ui.activity.ShadowPipActivity;
import com.evdedex.infra.messaging_ui.fragment.CaptionPreviewFragment;
import com.evdedex.infra.messaging_ui.fragment.NestedFragmentsContainerCallbacks;
import com.evdedex.infra.messaging_ui.utils.LPAppointmentSchedulerHandler;
import com.evdedex.infra.statemachine.InitProcess;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.lp_structured_content.utils.StructuredContentAccessibilityUtilsKt;
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerFragment;
import com.evdedex.lpdatepicker.CalendarInitInfo;
import com.evdedex.lpdatepicker.CalendarUtils;
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;
import com.evdedex.lpdatepicker.DatePickerActivity;
import com.evdedex.lpdatepicker.Type;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.background.CoBrowseManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.syvazo.BackgroundSecureModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app under Robolectric, as Android would, and prints what it shows:
 *   mvn -q test-compile exec:exec@run-app -Dapp.args="COMMAND ARGS"
 * The commands are listed in the README. main() hands this class to JUnitCore, which lets
 * RobolectricTestRunner build the sandbox and run launch() inside it. (Not named *Test, so
 * surefire skips it.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPipActivity.class)
public class RunApp {

    public static void main(String[] args) {
        // Running the class through JUnitCore makes the RobolectricTestRunner, the NATIVE graphics
        // mode and the ShadowPipActivity config apply to launch(), as they would in a test run.
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when launch() passed, so a scenario that throws makes the
        // command fail.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // An empty or blank property gives a single empty string after the split; for example
        // "caption brand1 a.jpg camera" gives ["caption", "brand1", "a.jpg", "camera"].
        List<String> args = Arrays.asList(System.getProperty("app.args", "").trim().split("\\s+"));
        String command = args.get(0).isEmpty() ? "start" : args.get(0);
        // The arguments after the command; the list is empty when only a command is given.
        List<String> rest = args.subList(Math.min(1, args.size()), args.size());
        switch (command) {
            case "start": start(rest); break;
            case "secure": secure(); break;
            case "markdown": markdown(String.join(" ", rest)); break;
            // Commands read with rest.get(0) need one argument; without it get(0) throws and the
            // run fails.
            case "accessibility": accessibility(rest.get(0)); break;
            case "caption": caption(rest); break;
            case "cobrowse": cobrowse(rest); break;
            case "appointments": appointments(rest.get(0)); break;
            case "datepicker": datepicker(rest); break;
            default: throw new IllegalArgumentException("unknown command " + command + " (see README)");
        }
    }

    /** start [proxy] [root] [link]: the launcher activity, with a proxy, a rooted device, a link */
    private void start(List<String> options) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class);
        for (String option : options) {
            if (option.equals("proxy")) {
                ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
                shadowOf(cm).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("localhost", 8888));
            } else if (option.equals("root")) {
                ShadowBuild.setTags("release-keys,test-keys");
            } else if (!option.isEmpty()) {
                intent.setData(Uri.parse(option));
            }
        }
        // setup() runs create, start, resume and makes the window visible, so the alerts from
        // create and the first resume are already showing when show() prints them.
        show(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), "screen");
        for (String tag : new String[] {"RNBranchModule", "MobileCore"}) {
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(tag)) {
                System.out.println(tag + ": " + log.msg);
            }
        }
    }

    /** secure: the BackgroundSecure module blocks and unblocks the running app's screen */
    private void secure() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built from the activity, but it wraps the application context; onHostResume is what
        // makes the activity the context's current activity.
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        BackgroundSecureModule module = new BackgroundSecureModule(reactContext);
        System.out.println("Module " + module.getName());
        module.blockScreen();
        System.out.println("blockScreen: FLAG_SECURE " + isSecure(activity));
        module.unblockScreen();
        System.out.println("unblockScreen: FLAG_SECURE " + isSecure(activity));
    }

    private static boolean isSecure(Activity activity) {
        // True only while the FLAG_SECURE bit is set in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** markdown TEXT: the text's markdown links as HTML, with a colour and without */
    private void markdown(String text) {
        System.out.println("with colour: " + MarkdownUtils.convertMarkdownToHTML(text, 0xFF0A64C8));
        System.out.println("plain:       " + MarkdownUtils.markdownToHtml(text));
    }

    /** accessibility FILE: the announcement of a structured-content JSON file */
    private void accessibility(String file) throws Exception {
        // The file must hold one JSON object; new JSONObject throws on anything else.
        JSONObject json = new JSONObject(read(file));
        System.out.println(StructuredContentAccessibilityUtilsKt.getSCAccessibilityAnnounce(json, RuntimeEnvironment.getApplication()));
    }

    /** caption BRAND FILE [camera]: the caption preview of a file, sent with a caption */
    private void caption(List<String> args) {
        String brandId = args.get(0);
        String uri = Uri.fromFile(new File(args.get(1)).getAbsoluteFile()).toString();
        // The camera flag is true only when a third argument equals "camera" exactly.
        boolean fromCamera = args.size() > 2 && args.get(2).equals("camera");
        // The messaging SDK is initialized before the preview fragment is created.
        initMessaging(brandId);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        ConversationHost host = new ConversationHost();
        // commitNow builds the host's view at once, so the container with CONTAINER_ID exists
        // before the child transaction below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        CaptionPreviewFragment fragment = CaptionPreviewFragment.newInstance(brandId, uri, 0, fromCamera);
        // Added under the host's child manager, so the preview's parent fragment is the
        // ConversationHost.
        host.getChildFragmentManager().beginTransaction().add(ConversationHost.CONTAINER_ID, fragment).commitNow();
        // Waits for the image to load so the screenshot includes the preview.
        awaitPreview(fragment.requireView().findViewById(com.evdedex.infra.messaging_ui.R.id.lpui_caption_preview_image));
        show(activity, "caption");
        View root = fragment.requireView();
        ((EditText) root.findViewById(com.evdedex.infra.messaging_ui.R.id.lpui_enter_message_text)).setText("Here is my file");
        View send = root.findViewById(com.evdedex.infra.messaging_ui.R.id.lpui_enter_message_send);
        // Falls back to the other send view when the first is not visible.
        if (send.getVisibility() != View.VISIBLE) {
            send = root.findViewById(com.evdedex.infra.messaging_ui.R.id.lpui_enter_message_send_button);
        }
        send.performClick();
        // Prints the file messages the controller holds as pending for the brand after the send
        // click.
        System.out.println("Sent: " + MessagingFactory.getInstance().getController().getPendingFileMessages(brandId));
        controller.pause().stop().destroy();
        // Checks the original file on disk after the screen is destroyed, using the path as given.
        System.out.println("File " + args.get(1) + " exists after the screen closed: " + new File(args.get(1)).exists());
    }

    /** Picasso loads an image preview on its own threads, in real time, and delivers it to the main looper */
    public static void awaitPreview(ImageView preview) {
        // At most 50 rounds: each sleeps 100 ms in real time so the loader threads can work, then
        // advances the main looper 100 ms to run what they posted. That caps the wait near five
        // seconds, and it stops as soon as the image view has a drawable.
        for (int i = 0; i < 50 && preview.getDrawable() == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The sleep alone does not deliver anything to the view; only idling the paused main
            // looper runs the posted callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** the conversation screen's part: hosts the caption preview and prints what it asks */
    public static class ConversationHost extends Fragment implements NestedFragmentsContainerCallbacks {
        /**
         * View id given to the host's FrameLayout and used as the container for the child preview
         * fragment.
         */
        public static final int CONTAINER_ID = 0x00c0ffee;
        /**
         * Records each callback message in call order, alongside printing it.
         */
        public final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare FrameLayout is enough: the host only needs a container with a known id.
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(CONTAINER_ID);
            return layout;
        }

        private void call(String call) {
            calls.add(call);
            System.out.println(call);
        }

        @Override
        public void setCaptionPreviewMode(boolean isCaptionPreviewMode, String title) {
            call("Caption preview mode " + isCaptionPreviewMode + ", title \"" + title + "\"");
        }

        @Override
        public void slideOutFragment() {
            call("Caption preview slides out");
        }
    }

    /** the SDK's caller initializes it first, as the host app does */
    static void initMessaging(String brandId) {
        // The lambda given here is printed when the SDK calls back to say init has finished.
        MessagingUiInitData initData = new MessagingUiInitData(brandId, "com.zaldatix.rx",
                () -> System.out.println("Messaging initialized for brand " + brandId));
        // The InitProcess does no work in init() and only hands back initData's callback.
        MessagingFactory.getInstance().init(RuntimeEnvironment.getApplication(), initData, new InitProcess() {
            @Override
            public InitEvdeDexCallBack getInitCallback() {
                return initData.getInitCallBack();
            }

            @Override
            public void init() {
            }
        });
    }

    /** cobrowse URL DIALOG BRAND video|voice: the call screen, its PiP actions and end call */
    private void cobrowse(List<String> args) {
        // A plain started Activity serves as the context for building the call screen's intent.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments in order: URL, dialog, brand, then "video" for a video call; any other fourth
        // word means voice.
        Intent intent = CobrowseActivity.newIntent(launcher, args.get(0), args.get(1), args.get(2), args.get(3).equals("video"));
        ActivityController<CobrowseActivity> controller = Robolectric.buildActivity(CobrowseActivity.class, intent).setup();
        CobrowseActivity activity = controller.get();
        // Runs work the activity posted during setup, such as pending fragment transactions,
        // before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "cobrowse");
        // Expects the fragment tagged "CobrowseFragment" to have a WebView as its root view; any
        // other view type fails the cast.
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("CobrowseFragment").requireView();
        System.out.println("Page: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("Cobrowse active for " + args.get(2) + ": " + CoBrowseManager.instance.isCobrowseActive(args.get(2)));
        // Simulates the user leaving the app, which is when the activity may enter
        // picture-in-picture.
        controller.userLeaving();
        System.out.println("Picture-in-picture: " + activity.isInPictureInPictureMode());
        // The shadow configured on the class records the params the activity passed when entering
        // picture-in-picture.
        PictureInPictureParams params = ((ShadowPipActivity) Shadow.extract(activity)).getPictureInPictureParams();
        for (RemoteAction action : params.getActions()) {
            System.out.println("  action \"" + action.getTitle() + "\"");
        }
        // Uses the first action; get(0) throws if the activity set no actions.
        System.out.println("Sending \"" + params.getActions().get(0).getTitle() + "\"");
        try {
            params.getActions().get(0).getActionIntent().send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Lets the pending intent's delivery run so the activity can react and finish.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen finished: " + activity.isFinishing());
    }

    /** appointments FILE: the appointment JSON through the handler to the scheduler, a slot booked */
    private void appointments(String file) throws Exception {
        // A plain FragmentActivity hosts the scheduler fragment that the callback below adds.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LPAppointmentSchedulerHandler handler = new LPAppointmentSchedulerHandler(activity);
        // the conversation screen's part: show the scheduler with the info in its arguments
        handler.setConversationViewCallback(info -> {
            AppointmentSchedulerFragment fragment = new AppointmentSchedulerFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable(AppointmentSchedulerFragment.KEY_INIT_INFO, info);
            fragment.setArguments(arguments);
            // The listener is tied to the activity's lifecycle and prints the slot from the result
            // bundle the scheduler sets.
            activity.getSupportFragmentManager().setFragmentResultListener(AppointmentSchedulerFragment.REQUEST_KEY, activity,
                    (key, result) -> System.out.println("Fragment result: " + result.get(AppointmentSchedulerFragment.KEY_APPOINTMENT_SLOT)));
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        });
        handler.initializeAppointmentScheduler(new JSONObject(read(file)));
        // Runs work the handler posted to the main looper before checking for a toast.
        shadowOf(Looper.getMainLooper()).idle();
        // A toast means the handler reported a problem instead of opening the scheduler, so there
        // is no screen to show or click.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        show(activity, "appointments");
        ViewGroup list = activity.findViewById(com.evdedex.lpappointmentscheduler.R.id.appointment_list);
        // Picks the first row of the appointment list; this fails if the list is empty.
        System.out.println("Picking \"" + ((TextView) list.getChildAt(0).findViewById(com.evdedex.lpappointmentscheduler.R.id.appointmentTitle)).getText() + "\"");
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming is expected to set the fragment result, and the idle after it delivers that
        // result to the listener above.
        activity.findViewById(com.evdedex.lpappointmentscheduler.R.id.buttonConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** datepicker MIN MAX single|range DAY [DAY]: the picker started by intent, days tapped, confirmed */
    private void datepicker(List<String> args) throws Exception {
        // Dates are parsed in the default time zone with a fixed US locale, so the millisecond
        // values depend on the JVM's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Min and max become epoch milliseconds; the type is RANGE only for the exact word
        // "range", otherwise SINGLE.
        CalendarInitInfo info = new CalendarInitInfo("Pick your dates", "yyyy-MM-dd",
                format.parse(args.get(0)).getTime(), format.parse(args.get(1)).getTime(),
                args.get(2).equals("range") ? Type.RANGE : Type.SINGLE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePickerActivity.class)
                .putExtra(DatePickerActivity.CALENDAR_INIT_INFO, info);
        DatePickerActivity activity = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "datepicker");
        // Prints each spinner's selected item and all its items, for example "Spinner: X of [a, b,
        // c]".
        for (int id : new int[] {com.evdedex.lpdatepicker.R.id.spMonth, com.evdedex.lpdatepicker.R.id.spYear}) {
            Spinner spinner = activity.findViewById(id);
            StringBuilder choices = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                choices.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
            }
            System.out.println("Spinner: " + spinner.getSelectedItem() + " of [" + choices + "]");
        }
        LPDateRangeCalendarView calendar = activity.findViewById(com.evdedex.lpdatepicker.R.id.calendar);
        // Days start at the fourth argument. Each day's month is made current first so that its
        // cell exists, and the cell is then found by a tag equal to the day string. A day outside
        // the shown range gives null, and the click throws.
        for (String day : args.subList(3, args.size())) {
            calendar.setCurrentMonth(CalendarUtils.INSTANCE.getCalendarDate(format.parse(day).getTime()));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Tapping " + day);
            calendar.findViewWithTag(day).performClick();
        }
        // Prints the bottom area's texts after the taps and before confirming.
        dump(activity.findViewById(com.evdedex.lpdatepicker.R.id.bottomWrapper), "  ");
        activity.findViewById(com.evdedex.lpdatepicker.R.id.btnConfirm).performClick();
        // Without a result intent only the code is printed; a missing extra prints as 0.
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("Result " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                + (result == null ? "" : ": start " + result.getLongExtra(DatePickerActivity.RESULT_START_DATE_IN_SECONDS, 0)
                + " s, end " + result.getLongExtra(DatePickerActivity.RESULT_END_DATE_IN_SECONDS, 0) + " s"));
    }

    private static String read(String file) throws Exception {
        // Reads the whole file as UTF-8 text, resolving a relative path against the working
        // directory.
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    /** prints the activity, its dialogs and visible texts, and writes target/NAME.png */
    private static void show(Activity activity, String name) {
        // lets the next frame lay out what the screen just added
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Prints the activity's class and title first, then every showing dialog and the content
        // views.
        System.out.println("Activity " + activity.getClass().getName() + " (title \"" + activity.getTitle() + "\")");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            // Alert dialogs print their title and message; other dialogs have their whole window
            // tree printed through dump().
            if (dialog instanceof AlertDialog) {
                System.out.println("  Dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\": " + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                System.out.println("  Dialog " + dialog.getClass().getSimpleName() + ":");
                // A non-alert dialog, such as the splash, has its text printed from its window's
                // decor view.
                dump(dialog.getWindow().getDecorView(), "    ");
            }
        }
        View root = activity.getWindow().getDecorView();
        dump(root.findViewById(android.R.id.content), "  ");
        // Width and height are at least 1, because Bitmap.createBitmap rejects a zero size, which
        // a window that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Showing dialogs are drawn onto the same canvas after the activity, from its top-left
        // corner, so they appear over the screen in the PNG.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
        // Writes relative to the working directory; if target/ is missing the stream fails and the
        // run stops with a RuntimeException.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("  wrote target/" + name + ".png");
    }

    /**
     * Walks the tree depth first and keeps the same indent at every depth, so the output is a flat
     * list. Views that are not VISIBLE are skipped with all their children. A TextView with text
     * prints that text on one line, with newlines turned into spaces. A ViewGroup only recurses.
     * Any other view prints only if it has a content description or is an ImageView with a
     * drawable.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText().toString().replace('\n', ' ') + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view.getContentDescription() != null || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]"
                    + (view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " showing " + ((ImageView) view).getDrawable().getClass().getSimpleName() : ""));
        }
    }
}
