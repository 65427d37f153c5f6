/*
 * Shows a preview of a file picked for sending, lets the user add a caption, and hands both to the
 * messaging controller. onCreate reads the arguments that newInstance packed and works out the
 * file type and form title. onViewCreated binds the views, sets up the send controls and draws
 * either a document thumbnail or the image through Picasso. A send tap or the keyboard send action
 * calls startFileUpload, which sends once, marks the file uploaded and asks the parent container
 * to slide this fragment out. onResume and onPause switch the parent's caption preview mode, and
 * onDestroy deletes a camera photo that was never sent.
 */
package com.evdedex.infra.messaging_ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.evdedex.infra.configuration.Configuration;
import com.evdedex.infra.log.LPLog;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.infra.messaging_ui.utils.AccessbilityUtilsKt;
import com.evdedex.infra.utils.DocumentUtils;
import com.evdedex.infra.utils.ImageUtils;
import com.evdedex.infra.utils.PicassoUtils;
import com.evdedex.messaging.Messaging;
import com.evdedex.messaging.MessagingFactory;
import com.evdedex.messaging.background.filesharing.FileSharingType;
import com.evdedex.messaging.utils.FileSharingUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;

public class CaptionPreviewFragment extends Fragment{
    public static final String TAG = "CaptionPreviewFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate, so the fragment can be
     * rebuilt by the framework from its saved arguments bundle.
     */
    public static final String BRAND_ID = "BRAND_ID";
    public static final String IMAGE_URI = "IMAGE_URI";
    public static final String IMAGE_ORIENTATION = "IMAGE_ORIENTATION";
    public static final String IMAGE_FROM_CAMERA = "IMAGE_FROM_CAMERA";

    private String mImageUriString;
    private String mBrandId;
    private int mOrientation;
    private boolean mImageFromCamera;
    /**
     * Set only after sendFileMessage returns; it blocks a second send and tells onDestroy whether
     * an unsent camera image must be deleted.
     */
    private boolean isFileUploaded;
    private ImageView mPreviewImage;
    private EditText mCaptionEditText;
    private Button mTextSendButton;
    private ImageButton mImageSendButton;
    private TextView mFileNameTextView;
    private TextView mLabelTextView;
    private String formTitle;
    /**
     * Held only from onResume until onPause or onDestroy, and null when the parent fragment does
     * not implement the interface, so every use checks for null.
     */
    private NestedFragmentsContainerCallbacks mNestedFragmentsContainerCallbacks;
    private FileSharingType mFileType;

    /**
     * Passes values through the arguments Bundle rather than constructor fields, so they survive
     * when the framework recreates the fragment.
     */
    public static CaptionPreviewFragment newInstance(String brandId, String fileUriString, int orientation, boolean fromCamera) {
        Bundle args = new Bundle();
        args.putString(BRAND_ID, brandId);
        args.putString(IMAGE_URI, fileUriString);
        args.putInt(IMAGE_ORIENTATION, orientation);
        args.putBoolean(IMAGE_FROM_CAMERA, fromCamera);
        CaptionPreviewFragment fragment = new CaptionPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBrandId = getArguments().getString(BRAND_ID);
            mImageUriString = getArguments().getString(IMAGE_URI);
            // With these defaults, orientation 0 gives no rotation in Picasso's rotate, and false
            // means onDestroy never deletes the file.
            mOrientation = getArguments().getInt(IMAGE_ORIENTATION, 0);
            mImageFromCamera = getArguments().getBoolean(IMAGE_FROM_CAMERA, false);

            // Log display of file
            LPLog.INSTANCE.d(TAG, "onCreate: Displaying preview image with URI: " + mImageUriString);
        }

        // Runs even when there were no arguments, in which case it is given a null URI; the title
        // chosen here is passed to the parent later in onResume and onPause.
        mFileType = FileSharingUtils.getFileSharingTypeFromUri(mImageUriString, getActivity());
        boolean isDocument = FileSharingUtils.isDocumentType(mFileType);
        formTitle = getString(isDocument ? R.string.lp_send_document : R.string.lp_send_photo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lpmessaging_ui_fragment_caption_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreviewImage = view.findViewById(R.id.lpui_caption_preview_image);
        mFileNameTextView = view.findViewById(R.id.lpui_caption_preview_text);
        mCaptionEditText = view.findViewById(R.id.lpui_enter_message_text);
        // The attach-file switcher is hidden because this screen only sends the file it was given
        // in its arguments.
        ImageSwitcher selectFileImageSwitcher = view.findViewById(R.id.lpui_attach_file);
        selectFileImageSwitcher.setVisibility(View.GONE);
        mTextSendButton = view.findViewById(R.id.lpui_enter_message_send);
        mImageSendButton = view.findViewById(R.id.lpui_enter_message_send_button);
        mLabelTextView = view.findViewById(R.id.lpui_id_for_enter_text);
        // Both calls use the view fields found just above, so they must stay after those lookups;
        // setting up the controls comes before drawing the preview.
        setControlsPreferences();
        displayFilePreview();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPreviewImage != null) {
            // Moves accessibility focus to the preview after a delay, and is skipped if the view
            // was never created.
            AccessbilityUtilsKt.requestDelayedFocus(mPreviewImage);
        }
    }

    /**
     * Enables both send buttons at once without waiting for caption text, so an empty caption can
     * be sent. A configuration flag picks one button to show, and that button gets the shared
     * listener, which clears accessibility focus from the tapped view before starting the upload.
     */
    private void setControlsPreferences() {
        mTextSendButton.setEnabled(true);
        mImageSendButton.setEnabled(true);

        mTextSendButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.lp_send_button_text_enable));
        mImageSendButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.lp_send_button_text_enable)));

        View.OnClickListener clickListener = view -> {
            view.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
            startFileUpload();
        };
        boolean useSendImageButton = Configuration.getBoolean(R.bool.use_send_image_button);
        if (useSendImageButton) {
            mImageSendButton.setVisibility(View.VISIBLE);
            mTextSendButton.setVisibility(View.GONE);
            mImageSendButton.setOnClickListener(clickListener);
        } else {
            mImageSendButton.setVisibility(View.GONE);
            mTextSendButton.setVisibility(View.VISIBLE);
            mTextSendButton.setOnClickListener(clickListener);
        }

        mCaptionEditText.setHint(R.string.lp_add_a_caption);

        // In this branch IME_MULTI_LINE replaces MULTI_LINE, so the keyboard can show a send key
        // instead of a newline key. Only IME_ACTION_SEND starts the upload and returns true to
        // consume the event; any other action returns false and gets the default handling.
        if (Configuration.getBoolean(R.bool.enable_ime_options_action_send)) {
            mCaptionEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            mCaptionEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            mCaptionEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    startFileUpload();
                    return true;
                }
                return false;
            });
        } else {
            // Set input type to multiline
            mCaptionEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        mCaptionEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.lp_enter_msg_text));
        mCaptionEditText.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.lp_enter_msg_hint));

        mLabelTextView.setText(R.string.lp_accessibility_image_caption);

        // Clears focus from the window's root view so no field starts out focused.
        if (getView() != null) {
            View rootView = getView().getRootView();
            rootView.clearFocus();
        }

        setEnterTextMinWidth();
    }

    /**
     * A document shows a fixed thumbnail picked by its type, at wrap-content size, together with
     * its file name, and a document type not listed in the switch gets the broken-image icon. Any
     * other file is loaded through Picasso, rotated by the stored orientation and scaled with fit
     * and centerInside. Its memory and network policies neither read from nor write to the caches,
     * so the preview is always decoded fresh.
     */
    private void displayFilePreview() {
        if (FileSharingUtils.isDocumentType(mFileType)) {
            int drawableId;

            switch (mFileType) {
                case DOCX:
                    drawableId = R.drawable.lp_docx_thumbnail;
                    break;
                case PDF:
                    drawableId = R.drawable.lp_pdf_thumbnail;
                    break;
                case PPTX:
                    drawableId = R.drawable.lp_pptx_thumbnail;
                    break;
                case XLSX:
                    drawableId = R.drawable.lp_xlsx_thumbnail;
                    break;
                default:
                    drawableId = R.drawable.lp_messaging_ui_icon_image_broken;
            }

            mPreviewImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mPreviewImage.setImageResource(drawableId);
            mPreviewImage.setContentDescription(getResources().getString(R.string.lp_accessibility_file_icon));

            String fileName = DocumentUtils.getDocumentName(Uri.parse(mImageUriString), getActivity());

            // When no name is found, the name view keeps its layout visibility; a mask of 0 turns
            // off auto-linking, so a name that looks like a link is not made clickable.
            if (fileName != null) {
                mFileNameTextView.setVisibility(View.VISIBLE);
                mFileNameTextView.setAutoLinkMask(0x00);
                mFileNameTextView.setText(fileName);
            }
        } else {
            PicassoUtils.get(requireContext())
                    .load(mImageUriString)
                    .error(R.drawable.lp_messaging_ui_icon_image_broken)
                    .rotate(mOrientation)
                    .fit()
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                    .into(mPreviewImage);
        }
    }

    /**
     * Caps the text send button's width at half the screen width; for example, a display 1080 px
     * wide gives a limit of 540 px.
     */
    private void setEnterTextMinWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int maxWidth = displaymetrics.widthPixels / 2;

        mTextSendButton.setMaxWidth(maxWidth);
    }

    /**
     * Sends the file type, brand id, URI, current caption text and camera flag to the controller.
     * The flag is set only after that call returns, so if sendFileMessage throws, the flag stays
     * false and onDestroy will still delete a camera image.
     */
    private void startFileUpload() {
        // A second tap or IME send before the fragment slides out sends nothing more.
        if (isFileUploaded) return;
        LPLog.INSTANCE.d(TAG, "startFileUpload: uploading file...");
        Messaging controller = MessagingFactory.getInstance().getController();
        controller.sendFileMessage(mFileType, mBrandId, mBrandId, mImageUriString, mCaptionEditText.getText().toString(), mImageFromCamera);
        isFileUploaded = true;
        if (mNestedFragmentsContainerCallbacks != null) {
            mNestedFragmentsContainerCallbacks.slideOutFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent is looked up again on each resume because onPause drops the reference; a
        // parent that does not implement the interface leaves the field null, and preview mode is
        // never turned on.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NestedFragmentsContainerCallbacks) {
            mNestedFragmentsContainerCallbacks = (NestedFragmentsContainerCallbacks) parentFragment;
        }
        if (mNestedFragmentsContainerCallbacks != null) {
            mNestedFragmentsContainerCallbacks.setCaptionPreviewMode(true, formTitle);
        }
    }

    @Override
    public void onPause() {
        // Turns preview mode off with the same title and drops the reference, so a paused fragment
        // cannot call into the parent.
        if (mNestedFragmentsContainerCallbacks != null) {
            mNestedFragmentsContainerCallbacks.setCaptionPreviewMode(false, formTitle);
            mNestedFragmentsContainerCallbacks = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaches these lambdas, which hold a reference to this fragment, before its views are
        // released.
        mImageSendButton.setOnClickListener(null);
        mCaptionEditText.setOnEditorActionListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only takes effect if onDestroy runs while the reference is still held; after a normal
        // onPause the field is already null and this block is skipped.
        if (mNestedFragmentsContainerCallbacks != null) {
            mNestedFragmentsContainerCallbacks.setCaptionPreviewMode(false, formTitle);
            mNestedFragmentsContainerCallbacks = null;
        }
        // Delete the image if it was taken with the camera and never uploaded
        if (mImageFromCamera && !isFileUploaded) {
            deleteImageFile();
        }
        super.onDestroy();
    }

    /**
     * Resolves the URI to a file path through ImageUtils and deletes the file only if it is an
     * existing regular file, logging whether that worked; a path that is missing or points to a
     * directory is passed over without a log entry.
     */
    private void deleteImageFile() {
        String imagePath = ImageUtils.getImagePath(getActivity().getApplicationContext(), Uri.parse(mImageUriString));
        File imageFile = new File(imagePath);
        if (imageFile.isFile()) {
            if (imageFile.delete()) {
                LPLog.INSTANCE.d(TAG, "deleteImageFile: File deleted successfully (" + imagePath + ")");
            } else {
                LPLog.INSTANCE.w(TAG, "deleteImageFile: Error deleting file (" + imagePath + ")");
            }
        }
    }
}
