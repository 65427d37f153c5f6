/*
 * Drives the caption preview screen end to end under Robolectric: each test initializes messaging,
 * hosts the fragment for a temporary file, and checks the preview, the send path and what happens
 * to the file. The optional brand settings are swapped in through a wrapped application context.
 * Sends are observed as pending file messages for the same brand id the fragment is created with.
 * The host fragment records the calls made on it in order, so its list shows when preview mode
 * started and when the screen slid out.
 */
package com.evdedex.infra.messaging_ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.messaging_ui.MessagingUiInitData;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.statemachine.InitProcess;
import com.evdedex.messaging.Messaging;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.background.filesharing.FileSharingType;
import com.zaldatix.rx.RunApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptionPreviewFragmentTest {

    /**
     * A fresh folder for each test; each file() call creates an empty file inside it, and the
     * folder is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by each show() call, so lifecycle steps such as destroy() act only on the activity
     * shown last.
     */
    private ActivityController<AppCompatActivity> controller;
    /**
     * Also replaced by each show(), so assertions on calls read the host of the latest fragment,
     * whose first recorded call is that fragment's own.
     */
    private RunApp.ConversationHost host;
    /**
     * Set by the init callback; the first test asserts it, which holds only if init runs the
     * callback before returning.
     */
    private boolean initialized;

    @Before
    public void initMessaging() {
        // Uses the same brand id as show() and sent(); the lambda becomes the init callback that
        // sets initialized.
        MessagingUiInitData initData = new MessagingUiInitData("brand-1", "app", () -> initialized = true);
        MessagingFactory.getInstance().init(RuntimeEnvironment.getApplication(), initData, new InitProcess() {
            @Override
            public InitEvdeDexCallBack getInitCallback() {
                // Hands the factory the callback stored in initData, which is the lambda above.
                return initData.getInitCallBack();
            }

            @Override
            public void init() {
            }
        });
    }

    /** the settings as a brand's resources would give them */
    private static void configure(boolean useSendImageButton, boolean imeSend) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Built from the application's assets, metrics and configuration, so every other resource
        // lookup behaves as before; only getBoolean is overridden.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                // The two brand flags are answered from the arguments; any other boolean id falls
                // through to the real resources.
                if (id == R.bool.use_send_image_button) return useSendImageButton;
                if (id == R.bool.enable_ime_options_action_send) return imeSend;
                return base.getBoolean(id);
            }
        };
        // Code reading the flags through Configuration now sees the overrides; nothing here
        // restores the original context, so a test must show its default case before calling this.
        Configuration.setAppContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }

    private CaptionPreviewFragment show(File file, boolean fromCamera) {
        // setup() takes the new activity through create, start and resume before the host is
        // added.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = new RunApp.ConversationHost();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        // The file URI travels as a string; the last flag marks the file as taken by the camera,
        // which decides whether it is deleted on destroy, as the last test shows.
        CaptionPreviewFragment fragment = CaptionPreviewFragment.newInstance("brand-1", Uri.fromFile(file).toString(), 0, fromCamera);
        // commitNow() attaches the fragment inside the host's container at once, so requireView()
        // works as soon as this returns.
        host.getChildFragmentManager().beginTransaction().add(RunApp.ConversationHost.CONTAINER_ID, fragment).commitNow();
        return fragment;
    }

    private static List<Messaging.FileMessage> sent() {
        // Returns every pending file message for the brand, including ones from earlier sends, so
        // tests read the last entry or compare sizes.
        return MessagingFactory.getInstance().getController().getPendingFileMessages("brand-1");
    }

    private File file(String name) throws Exception {
        // The tests vary only the name, whose extension goes with the type and thumbnail they
        // expect: pdf, docx, png or jpg.
        return folder.newFile(name);
    }

    @Test
    public void documentIsPreviewedAndSentWithItsCaption() throws Exception {
        // Checked here because initMessaging() runs before every test; true means the init
        // callback fired during setup.
        assertTrue(initialized);
        File pdf = file("report.pdf");
        View view = show(pdf, false).requireView();

        // The host's first recorded call turns on preview mode with the document title.
        assertEquals("Caption preview mode true, title \"Send document\"", host.calls.get(0));
        ImageView preview = view.findViewById(R.id.lpui_caption_preview_image);
        // Documents show a bundled thumbnail, and the shadow reports which drawable resource it
        // was created from; a pdf name gives the pdf thumbnail, with the file name shown as text
        // beside it.
        assertEquals(R.drawable.lp_pdf_thumbnail, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals("report.pdf", ((TextView) view.findViewById(R.id.lpui_caption_preview_text)).getText().toString());

        ((EditText) view.findViewById(R.id.lpui_enter_message_text)).setText("my prescription");
        view.findViewById(R.id.lpui_enter_message_send).performClick();

        // The newest pending message is the one just sent: its type follows from the pdf file, its
        // URI is the one passed to newInstance() and its caption is the typed text.
        Messaging.FileMessage message = sent().get(sent().size() - 1);
        assertEquals(FileSharingType.PDF, message.type);
        assertEquals(Uri.fromFile(pdf).toString(), message.fileUri);
        assertEquals("my prescription", message.caption);
        // Sending also ends the preview, which the host records as its second call.
        assertEquals("Caption preview slides out", host.calls.get(1));
    }

    @Test
    public void documentKindsHaveTheirIconsAndImagesTheirOwnTitle() throws Exception {
        // A docx name gets its own thumbnail, distinct from the pdf one.
        View docx = show(file("letter.docx"), false).requireView();
        assertEquals(R.drawable.lp_docx_thumbnail,
                shadowOf(((ImageView) docx.findViewById(R.id.lpui_caption_preview_image)).getDrawable()).getCreatedFromResId());

        // Showing again replaces host, so calls.get(0) below is this image fragment's first call,
        // with the photo title instead of the document one.
        View image = show(file("photo.png"), false).requireView();
        assertEquals("Caption preview mode true, title \"Send photo\"", host.calls.get(0));
        // the image itself, loaded by Picasso, is the preview
        ImageView preview = image.findViewById(R.id.lpui_caption_preview_image);
        // The image loads asynchronously; this waits until the drawable has been set before its
        // class is inspected.
        RunApp.awaitPreview(preview);
        assertEquals("PicassoDrawable", preview.getDrawable().getClass().getSimpleName());
        // Images carry no file name text, unlike documents.
        assertEquals(View.GONE, image.findViewById(R.id.lpui_caption_preview_text).getVisibility());
        image.findViewById(R.id.lpui_enter_message_send).performClick();
        // A png name is sent as IMAGE.
        assertEquals(FileSharingType.IMAGE, sent().get(sent().size() - 1).type);
    }

    @Test
    public void sendImageButtonReplacesTheTextButtonWhenConfigured() throws Exception {
        // Shown before configure() so the defaults apply: the text send control is visible and the
        // image button hidden.
        View byDefault = show(file("a.png"), false).requireView();
        assertEquals(View.VISIBLE, byDefault.findViewById(R.id.lpui_enter_message_send).getVisibility());
        assertEquals(View.GONE, byDefault.findViewById(R.id.lpui_enter_message_send_button).getVisibility());

        // Turns on the image button only; the ime flag stays false.
        configure(true, false);
        View configured = show(file("b.png"), false).requireView();
        assertEquals(View.GONE, configured.findViewById(R.id.lpui_enter_message_send).getVisibility());
        assertEquals(View.VISIBLE, configured.findViewById(R.id.lpui_enter_message_send_button).getVisibility());
        // Counted before the click because the pending list also holds messages sent earlier; one
        // click must add exactly one.
        int before = sent().size();
        configured.findViewById(R.id.lpui_enter_message_send_button).performClick();
        assertEquals(before + 1, sent().size());
    }

    @Test
    public void imeSendActionSendsOnlyWhenConfigured() throws Exception {
        EditText byDefault = show(file("a.pdf"), false).requireView().findViewById(R.id.lpui_enter_message_text);
        // Without the flag, the send action is not set as the field's ime option.
        assertFalse(byDefault.getImeOptions() == EditorInfo.IME_ACTION_SEND);
        int before = sent().size();
        // Firing the send action anyway must not send; before is reused further down, since
        // nothing was added here.
        byDefault.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(before, sent().size());

        // Now only the ime flag is on: the field's ime options become exactly IME_ACTION_SEND, and
        // the same action sends one message.
        configure(false, true);
        EditText configured = show(file("b.pdf"), false).requireView().findViewById(R.id.lpui_enter_message_text);
        assertEquals(EditorInfo.IME_ACTION_SEND, configured.getImeOptions());
        configured.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(before + 1, sent().size());
    }

    @Test
    public void cameraImageIsDeletedOnDestroyUnlessSent() throws Exception {
        File unsent = file("unsent.jpg");
        // With fromCamera true and no send, destroying the activity deletes the file.
        show(unsent, true);
        // controller points at the activity shown just above, so only that fragment is destroyed.
        controller.pause().stop().destroy();
        assertFalse(unsent.exists());

        File sentFile = file("sent.jpg");
        // A camera file that was sent survives the destroy.
        show(sentFile, true).requireView().findViewById(R.id.lpui_enter_message_send).performClick();
        controller.pause().stop().destroy();
        assertTrue(sentFile.exists());

        File picked = file("picked.jpg");
        // A file not taken by the camera is kept even though it was never sent.
        show(picked, false);
        controller.pause().stop().destroy();
        assertTrue(picked.exists());
    }
}
