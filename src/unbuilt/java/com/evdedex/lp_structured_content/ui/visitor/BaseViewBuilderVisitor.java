/*
 * Shared base for visitors that turn structured-content elements into Android views: it builds
 * accessibility descriptions, wires click handling, dispatches actions and styles text views. Each
 * description call sets the current view's description and also appends that text,
 * comma-separated, to mContentDescriptionStringBuilder. One visitor thus accumulates a running
 * description of all elements in visit order and returns the whole text each time. Clicks run
 * activateActions, which reads the last-message and enabled-by-config flags at click time and uses
 * them to hold back publish-text and date-picker actions, while link and navigate actions always
 * go through. Styling picks typeface and size from the element style, then colors from either
 * resources or the style.
 */
package com.evdedex.lp_structured_content.ui.visitor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.data.model.actions.BaseAction;
import com.evdedex.lp_structured_content.data.model.actions.DatePickerAction;
import com.evdedex.lp_structured_content.data.model.actions.LinkAction;
import com.evdedex.lp_structured_content.data.model.actions.NavigateAction;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lp_structured_content.data.model.elements.ActionableElement;
import com.evdedex.lp_structured_content.data.model.elements.basic.ElementStyle;
import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;
import com.evdedex.lp_structured_content.logger.SCLogHandler;
import com.evdedex.lp_structured_content.ui.OnSCActionClickListener;
import com.evdedex.lp_structured_content.ui.QRActionClickListener;
import com.evdedex.lp_structured_content.ui.utils.ElementUtilsKt;
import com.evdedex.lp_structured_content.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Holds common element implementation for all the view builder visitors
 */
public abstract class BaseViewBuilderVisitor implements ElementVisitor {

    private static final String TAG = "BaseViewBuilderVisitor";

    Context mContext;
    OnSCActionClickListener mGlobalListener;
    StructuredContentContainerOperations mStructuredContentContainerOperations;
    StructuredContentContainerUpdates mStructuredContentContainerUpdates;
    /**
     * Running description for everything this visitor has described; nothing in this class resets
     * it.
     */
    StringBuilder mContentDescriptionStringBuilder;
    /**
     * Null unless a subclass or setQuickRepliesActionListener sets it.
     */
    QRActionClickListener mQuickRepliesActionListener = null;
    private boolean mIsEnabledByConfig;
    private boolean mIsLastMessage;

    BaseViewBuilderVisitor(Context context,
                           OnSCActionClickListener globalListener,
                           StructuredContentContainerOperations structuredContentContainerOperations,
                           StructuredContentContainerUpdates structuredContentContainerUpdates,
                           boolean isLastMessage,
                           boolean isEnabledByConfig) {
        mContext = context;
        mGlobalListener = globalListener;
        mStructuredContentContainerOperations = structuredContentContainerOperations;
        mStructuredContentContainerUpdates = structuredContentContainerUpdates;
        mIsEnabledByConfig = isEnabledByConfig;
        mIsLastMessage = isLastMessage;
        mContentDescriptionStringBuilder = new StringBuilder();
    }

    /**
     * Creates image content description.
     * If the role is 'link' or 'navigate', this image is announced as a link.
     * If image contains caption and tooltip, and they are different, both are added to the content description.
     * If they are same, only tooltip is added to the content description.
     * @param contentDescriptionView View to set content description to.
     * @return String representation of the content description.
     */
    private String createElementContentDescriptionForImage(View contentDescriptionView, String caption, String actionRole, String tooltip) {
        List<String> imageElementContentDescriptionItems = new ArrayList<>();

        // A non-link image starts with the localized image word; a link image ends with the
        // localized link word instead.
        if (!shouldConsiderAsLink(actionRole)) {
            imageElementContentDescriptionItems.add(mContext.getString(R.string.lp_accessibility_sc_image));
        }

        if (!StringUtils.isNullOrBlank(tooltip)) {
            imageElementContentDescriptionItems.add(tooltip);
        }

        // The caption is dropped when it equals the tooltip. Example: tooltip "Beach", caption
        // "Sunset" and role "link" give "Beach, Sunset" followed by the link word; with any
        // non-link role the result is the image word, then "Beach, Sunset".
        if (!StringUtils.isNullOrBlank(caption) && !TextUtils.equals(caption, tooltip)) {
            imageElementContentDescriptionItems.add(caption);
        }

        if (shouldConsiderAsLink(actionRole)) {
            imageElementContentDescriptionItems.add(mContext.getString(R.string.lp_accessibility_sc_link));
        }

        StringBuilder currentImageContentDescriptionBuilder = new StringBuilder();
        for (int i = 0; i < imageElementContentDescriptionItems.size(); i++) {
            currentImageContentDescriptionBuilder.append(imageElementContentDescriptionItems.get(i));
            if (i < imageElementContentDescriptionItems.size() - 1) {
                currentImageContentDescriptionBuilder.append(", ");
            }
        }

        // If content description builder is not empty, we need to add ', ' if we continue to build it.
        if (!TextUtils.isEmpty(this.mContentDescriptionStringBuilder)) {
            this.mContentDescriptionStringBuilder.append(", ");
        }

        this.mContentDescriptionStringBuilder.append(currentImageContentDescriptionBuilder);

        // The view gets only this image's part, while the return value is the whole accumulated
        // text.
        contentDescriptionView.setContentDescription(currentImageContentDescriptionBuilder);
        return this.mContentDescriptionStringBuilder.toString();
    }

    protected boolean shouldConsiderAsLink(String role) {
        // Case-insensitive, so "LINK" and "Navigate" also count; a null or empty role is never a
        // link.
        return !TextUtils.isEmpty(role) && (role.equalsIgnoreCase("link") || role.equalsIgnoreCase("navigate"));
    }

    /**
     * Create accessible content description string, also sets this content description to input
     * View.
     * Input params order that element content description is made: description type -> hint -> role
     *
     * @param contentDescriptionView View to set content description to
     * @param descriptionType        Content description for calling out element type, i.e Button, Image, Text
     * @param caption                Additional information about the caption
     * @param actionRole             Role of the element's action
     * @param hint                   Additional information about the hint
     */
    protected String createElementContentDescription(View contentDescriptionView, String descriptionType, String caption, String actionRole, String hint) {
        // Lets handle image type elements separately.
        if (descriptionType.equalsIgnoreCase("image")) {
            // The hint is passed on as the image tooltip.
            return createElementContentDescriptionForImage(contentDescriptionView, caption, actionRole, hint);
        }

        // Both descriptionType and actionRole must be non-null: the former is dereferenced above,
        // and switching on a null String throws NullPointerException.
        String actionRoleText = actionRole;

        // Roles 'button' and 'link' are replaced with their localized text.
        // Other roles are added to the content description as they are.
        switch (actionRole) {
            // Matching here is case-sensitive, so only lowercase "link" and "button" are
            // localized; a role such as "Link" is kept as given.
            case "link":
                actionRoleText = mContext.getString(R.string.lp_accessibility_sc_link);
                break;
            case "button":
                actionRoleText = mContext.getString(R.string.lp_accessibility_sc_button);
                break;
        }

        StringBuilder currentViewContentDescriptionBuilder = new StringBuilder();

                                //Description type is UI element type like, image or button
        if (!TextUtils.isEmpty(descriptionType)) {
            currentViewContentDescriptionBuilder.append(descriptionType);
        }

        // Prevent duplicated values
        if (!TextUtils.isEmpty(hint) && !Objects.equals(hint, actionRoleText)) {
            // A hint equal to the role text is skipped so the same words are not read twice.
            if (!TextUtils.isEmpty(currentViewContentDescriptionBuilder)) {
                currentViewContentDescriptionBuilder.append(", ");
            }

            currentViewContentDescriptionBuilder.append(hint);
        }

        // Example: type "Button", hint "Buy now" and role "button" yield "Button, Buy now"
        // followed by the localized button word.
        if (!TextUtils.isEmpty(actionRoleText)) {
            if (!TextUtils.isEmpty(currentViewContentDescriptionBuilder)) {
                currentViewContentDescriptionBuilder.append(", ");
            }

            currentViewContentDescriptionBuilder.append(actionRoleText);
        }

        // An empty result leaves the running description untouched, so no stray separator is
        // added.
        if (!TextUtils.isEmpty(currentViewContentDescriptionBuilder)) {
            if (!TextUtils.isEmpty(this.mContentDescriptionStringBuilder)) {
                this.mContentDescriptionStringBuilder.append(", ");
            }

            this.mContentDescriptionStringBuilder.append(currentViewContentDescriptionBuilder);
        }

        // The view gets only this element's part; the caller gets the accumulated text.
        contentDescriptionView.setContentDescription(currentViewContentDescriptionBuilder);
        return this.mContentDescriptionStringBuilder.toString();
    }

    void setElementClickListener(final ActionableElement element, final View viewToClick) {
        final List<BaseAction> actions = element.getActions();
        // Null or empty actions make the view inert for both click and long click.
        if (actions != null && !actions.isEmpty()) {
            // The lambda calls activateActions at click time, so flag changes made through the
            // setters after binding still apply.
            viewToClick.setOnClickListener(v -> activateActions(actions, element));
        } else {
            viewToClick.setClickable(false);
            viewToClick.setLongClickable(false);
        }
    }

    protected void activateActions(List<BaseAction> actions, ActionableElement element) {
        // action listener might be null if developer didnt set or removed that
        if (mGlobalListener != null) {
            JSONArray metaData = element.getMetadata();
            Boolean isBlocked = ElementUtilsKt.shouldBeBlocked(element);
            // Blocking only applies to an element that is not in the last message. An explicit
            // true from shouldBeBlocked blocks, an explicit false never blocks, and null falls
            // back to config, where disabled means blocked. Example: not last, isBlocked null and
            // config disabled give true; the same with isBlocked false gives false.
            boolean shouldBlock = !mIsLastMessage
                    && (Boolean.TRUE.equals(isBlocked) || (!isEnabledByConfig() && !Boolean.FALSE.equals(isBlocked)));

            // Actions are dispatched in list order; link and navigate actions ignore shouldBlock.
            for (BaseAction action : actions) {
                if (action instanceof LinkAction) {
                    SCLogHandler.INSTANCE.d(TAG, "Click instance of LinkAction");
                    mGlobalListener.onLinkActionClick(((LinkAction) action).getUri(), metaData);
                } else if (action instanceof NavigateAction) {
                    SCLogHandler.INSTANCE.d(TAG, "Click instance of NavigateAction");
                    mGlobalListener.onNavigateActionClick(((NavigateAction) action).getLatitude(), ((NavigateAction) action).getLongitude(), metaData);
                } else if (action instanceof PublishTextAction && !shouldBlock) {
                    SCLogHandler.INSTANCE.d(TAG, "Click instance of PublishTextAction");
                    mGlobalListener.onPublishTextActionClick(((PublishTextAction) action).getText(), ((PublishTextAction) action).getMetaData());
                    SCLogHandler.INSTANCE.d(TAG, "Click instance of PublishTextAction");
                } else if (action instanceof DatePickerAction && !shouldBlock) {
                    SCLogHandler.INSTANCE.d(TAG, "Click instance of DatePickerAction");
                    mGlobalListener.onDatePickerActionClick(((DatePickerAction) action).getData());
                } else {
                    SCLogHandler.INSTANCE.e(TAG, "Unknown action detected: " + action);
                }
            }
        } else {
            SCLogHandler.INSTANCE.w(TAG, "Ignore Structured Content Action performed. Null action listener.");
        }
    }

    /**
     * The int cast rounds down. Example: 16 dip at density 2.0 gives 32 pixels, and 10 dip at
     * density 1.5 gives 15.
     */
    int convertDip2Pixels(Context context, int dip) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    private void setTypefaceAndSize(TextView message, ElementStyle style) {
        // Bold and italic together map to BOLD_ITALIC, and passing the current typeface keeps its
        // family.
        int styleParam = Typeface.NORMAL;
        if (style.isBold() && style.isItalic()) {
            styleParam = Typeface.BOLD_ITALIC;
        } else if (style.isBold()) {
            styleParam = Typeface.BOLD;
        } else if (style.isItalic()) {
            styleParam = Typeface.ITALIC;
        }
        message.setTypeface(message.getTypeface(), styleParam);

        // The size is converted from the dimen resource at the end with getDimension.
        int textSizeResId = R.dimen.regular_text_size;
        // Each style size maps one step up in resources: small to regular, medium to large and
        // large to xlarge; any other value keeps regular.
        switch (style.getSize()) {
            case small:
                textSizeResId = R.dimen.regular_text_size;
                break;
            case medium:
                textSizeResId = R.dimen.large_text_size;
                break;
            case large:
                textSizeResId = R.dimen.xlarge_text_size;
                break;
        }
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(textSizeResId));
    }

    protected void setStyle(TextView message, ElementStyle style, boolean isButton) {
        boolean isDarkMode = message.getResources().getBoolean(R.bool.isDarkModeOn);

        setTypefaceAndSize(message, style);

        // The background must be a GradientDrawable or this cast fails; mutate gives this view its
        // own drawable state so setColor does not recolor other views sharing the same resource.
        GradientDrawable mutableDrawable = (GradientDrawable) message.getBackground();
        mutableDrawable.mutate();

        // With dark mode on and the override flag set, element colors are ignored and resource
        // defaults are used for both text and background.
        if (isDarkMode && message.getResources().getBoolean(R.bool.darkMode_SC_QR_override_colors_from_LE)) {
            int defaultBtnTextColor = message.getResources().getColor(R.color.sc_buttonElement_text_color);
            int defaultTextColor = message.getResources().getColor(R.color.sc_textElement_text_color);
            message.setTextColor(isButton ? defaultBtnTextColor : defaultTextColor);

            int defaultBtnBackgroundColor = message.getResources().getColor(R.color.sc_buttonElement_background_color);
            int defaultTextBackgroundColor = message.getResources().getColor(R.color.sc_textElement_background_color);
            mutableDrawable.setColor(isButton ? defaultBtnBackgroundColor : defaultTextBackgroundColor);
        } else {
            int defaultBtnTextColor = message.getResources().getColor(R.color.sc_buttonElement_text_color);
            int defaultTextColor = message.getResources().getColor(R.color.sc_textElement_text_color);
            // Otherwise a color from the element style wins, and the button or text default
            // applies only when that color is null.
            if (null != style.getTextColor()) {
                message.setTextColor(style.getTextColor());

            } else {
                message.setTextColor(isButton ? defaultBtnTextColor : defaultTextColor);
            }

            int defaultBtnBackgroundColor = message.getResources().getColor(R.color.sc_buttonElement_background_color);
            int defaultTextBackgroundColor = message.getResources().getColor(R.color.sc_textElement_background_color);
            if (null != style.getBackgroundColor()) {
                mutableDrawable.setColor(style.getBackgroundColor());
            } else {
                mutableDrawable.setColor(isButton ? defaultBtnBackgroundColor : defaultTextBackgroundColor);
            }
        }
    }

    /**
     * Keeps the element's typeface and size but always applies the disabled colors, ignoring any
     * style colors.
     */
    protected void setDisabledStyle(TextView textView, ElementStyle style) {
        setTypefaceAndSize(textView, style);

        GradientDrawable mutableDrawable = (GradientDrawable) textView.getBackground();
        mutableDrawable.mutate();
        int defaultBtnTextColor = textView.getResources().getColor(R.color.sc_disabled_buttonElement_text_color);
        textView.setTextColor(defaultBtnTextColor);
        int defaultBtnBackgroundColor = textView.getResources().getColor(R.color.sc_disabled_buttonElement_background_color);
        mutableDrawable.setColor(defaultBtnBackgroundColor);
    }

    /**
     * Read at click time by activateActions, so the change also reaches views that are already
     * bound.
     */
    public void setIsLastMessage(boolean isLastMessage) {
        mIsLastMessage = isLastMessage;
    }

    public void setIsEnabledByConfig(boolean isEnabledByConfig) {
        mIsEnabledByConfig = isEnabledByConfig;
    }

    public void setQuickRepliesActionListener(QRActionClickListener quickRepliesActionListener) {
        mQuickRepliesActionListener = quickRepliesActionListener;
    }

    public boolean isLastMessage() {
        return mIsLastMessage;
    }

    public boolean isEnabledByConfig() {
        return mIsEnabledByConfig;
    }
}
