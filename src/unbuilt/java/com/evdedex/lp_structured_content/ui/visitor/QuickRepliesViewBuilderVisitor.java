/*
 * Builds a single quick-reply button from a ButtonElement; visits of every other element type do
 * nothing, so getOutputView stays null unless a button was visited. The constructor passes true
 * for both the last-message and enabled flags, so the base does not block actions unless the
 * setters change them. The title is cut to a limit set by a resource. Styling runs the base button
 * colors and then replaces them with quick-reply colors and a border. A click runs the base
 * actions first and then the quick-reply listener.
 */
package com.evdedex.lp_structured_content.ui.visitor;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.data.model.actions.BaseAction;
import com.evdedex.lp_structured_content.data.model.elements.ActionableElement;
import com.evdedex.lp_structured_content.data.model.elements.basic.ButtonElement;
import com.evdedex.lp_structured_content.data.model.elements.basic.ElementStyle;
import com.evdedex.lp_structured_content.data.model.elements.basic.ImageElement;
import com.evdedex.lp_structured_content.data.model.elements.basic.MapElement;
import com.evdedex.lp_structured_content.data.model.elements.basic.TextElement;
import com.evdedex.lp_structured_content.data.model.elements.complex.CarouselElement;
import com.evdedex.lp_structured_content.data.model.elements.complex.LayoutElement;
import com.evdedex.lp_structured_content.data.model.elements.complex.QuickRepliesElement;
import com.evdedex.lp_structured_content.logger.SCLogHandler;
import com.evdedex.lp_structured_content.ui.OnSCActionClickListener;
import com.evdedex.lp_structured_content.ui.QRActionClickListener;
import com.evdedex.lp_structured_content.ui.utils.StringUtils;

import java.util.List;

/**
 * Separate view builder visitor for Structured Message's Quick Replies block
 */
public class QuickRepliesViewBuilderVisitor extends BaseViewBuilderVisitor {

    public static final String TAG = "QuickRepliesViewBuilderVisitor";

    /**
     * Holds the button from the most recent ButtonElement visit.
     */
    private View mOutputView = null;
    private ViewGroup mContainerView;
    private int mButtonTextLimit;
    private int mButtonSequenceInQuickReplies;
    private int mTotalQuickRepliesButtons;

    public QuickRepliesViewBuilderVisitor(Context context,
                                          ViewGroup containerView,
                                          OnSCActionClickListener globalListener,
                                          QRActionClickListener quickRepliesClick,
                                          int positionInBlock,
                                          int totalQuickRepliesButtons,
                                          StructuredContentContainerOperations structuredContentContainerOperations,
                                          StructuredContentContainerUpdates structuredContentContainerUpdates) {
        super(context, globalListener, structuredContentContainerOperations, structuredContentContainerUpdates, true, true);

        mContainerView = containerView;
        // Replaces the base field's default null with the given listener, which activateActions
        // calls after each click.
        mQuickRepliesActionListener = quickRepliesClick;
        // Maximum visible title length, counting the dots.
        mButtonTextLimit = context.getResources().getInteger(R.integer.lp_quick_replies_button_text_limit);
        mButtonSequenceInQuickReplies = positionInBlock;
        mTotalQuickRepliesButtons = totalQuickRepliesButtons;
    }

    @Override
    public void visit(QuickRepliesElement quickRepliesElement) {
        // Does nothing, just needed to be implemented because of the interface.
    }

    @Override
    public void visit(ImageElement imageElement) {
        // Does nothing, just needed to be implemented because of the interface.
    }

    @Override
    public void visit(MapElement mapElement) {
        // Does nothing, just needed to be implemented because of the interface.
    }

    @Override
    public void visit(TextElement textElement) {
        // Does nothing, just needed to be implemented because of the interface.
    }

    @Override
    public void visit(ButtonElement buttonElement) {
        // Atm we support only QuickReply Buttons (not other types).

        Button uiElement = (Button) LayoutInflater.from(mContext)
                .inflate(R.layout.lp_structured_content_bubble_quick_reply_button, mContainerView,
                        false);

        String dotStrings = "...";
        String title = buttonElement.getTitle();
        // Example: a limit of 20 and a 25-character title keep the first 17 characters and add
        // "...", giving exactly 20.
        if (title.length() > mButtonTextLimit) {
            title = title.substring(0, mButtonTextLimit - dotStrings.length()) + dotStrings;
        }
        uiElement.setText(title);

        ElementStyle style = buttonElement.getStyle();
        setStyle(uiElement, style, true);

        setElementClickListener(buttonElement, uiElement);
        String tooltip = buttonElement.getTooltip();
        // A null or blank tooltip falls back to the full, untruncated title.
        String contentDescriptionFromTooltip = StringUtils.isNullOrBlank(tooltip) ? buttonElement.getTitle() : tooltip;
        String currentContentDescription = createElementContentDescription(uiElement, contentDescriptionFromTooltip);
        // The overload returns the accumulated description; on a visitor that has built only this
        // button, that equals the text just set.
        uiElement.setContentDescription(currentContentDescription);

        // Left unattached because inflate was told not to attach; the caller reads it through
        // getOutputView and adds it.
        mOutputView = uiElement;
    }

    @Override
    public void visit(CarouselElement carouselElement) {
        // Does nothing, just needed to be implemented because of the interface.
    }

    @Override
    public void visit(LayoutElement layoutElement) {
        // Does nothing, just needed to be implemented because of the interface.
    }

    public View getOutputView() {
        return mOutputView;
    }

    /**
     * Unlike the base version, this appends with no separator and turns null into an empty string.
     */
    protected String createElementContentDescription(View contentDescriptionView, String contentDescription) {
        String finalContentDescription = contentDescription == null ? "" : contentDescription;

        contentDescriptionView.setContentDescription(finalContentDescription);
        this.mContentDescriptionStringBuilder.append(finalContentDescription);
        return this.mContentDescriptionStringBuilder.toString();
    }

    @Override
    protected void activateActions(List<BaseAction> actions, ActionableElement element) {
        // first activate super, then log if it is Quick Replies Button
        super.activateActions(actions, element);

        // Runs after the base dispatch, so the global listener sees the actions before the
        // quick-reply listener's onClick.
        if (mQuickRepliesActionListener != null) {
            // The cast fails for non-button elements; that failure is logged as a warning and
            // onClick still runs.
            try {
                SCLogHandler.INSTANCE.d(TAG + ": QUICK_REPLIES",
                        "Button '" + ((ButtonElement) element).getTitle() + "' was clicked");
            } catch (Exception e) {
                SCLogHandler.INSTANCE.w(TAG + ": QUICK_REPLIES", "activateActions: QuickReplies element is not a button. Cannot log: " + e);
            }
            mQuickRepliesActionListener.onClick();
        }
    }

    @Override
    protected void setStyle(TextView message, ElementStyle style, boolean isButton) {
        // Base styling always runs as a button, setting typeface, size and button colors before
        // the quick-reply colors below overwrite them.
        super.setStyle(message, style, true);

        // This resource width applies to every stroke set here; only the stroke color varies.
        final int defaultButtonBorderWidth = (int) mContext.getResources().getDimension(R.dimen.lpui_quick_reply_button_border_width);
        boolean isDarkMode = message.getResources().getBoolean(R.bool.isDarkModeOn);
        GradientDrawable mutableDrawable = (GradientDrawable) message.getBackground();
        mutableDrawable.mutate();

        // Dark mode with the override flag ignores element colors and border radius entirely.
        if (isDarkMode && message.getResources().getBoolean(R.bool.darkMode_SC_QR_override_colors_from_LE)) {
            int defaultTextColor = message.getResources().getColor(R.color.quick_reply_button_text_color);
            message.setTextColor(defaultTextColor);
            int defaultBackgroundColor = message.getResources().getColor(R.color.quick_reply_button_background_color);
            mutableDrawable.setColor(defaultBackgroundColor);
            int defaultBorderColor = message.getResources().getColor(R.color.quick_reply_button_stroke_color);
            mutableDrawable.setStroke(defaultButtonBorderWidth, defaultBorderColor);
        } else {
            // Style colors, when set, win over the quick-reply defaults for text, background and
            // border.
            if (null != style.getTextColor()) {
                message.setTextColor(style.getTextColor());
            } else {
                // is in color resources (integer).
                int defaultTextColor = message.getResources().getColor(R.color.quick_reply_button_text_color);
                message.setTextColor(defaultTextColor);
            }

            if (null != style.getBackgroundColor()) {
                mutableDrawable.setColor(style.getBackgroundColor());
            } else {
                int defaultBackgroundColor = message.getResources().getColor(R.color.quick_reply_button_background_color);
                mutableDrawable.setColor(defaultBackgroundColor);
            }
            if (null != style.getBorderColor()) {
                mutableDrawable.setStroke(defaultButtonBorderWidth, style.getBorderColor());
            } else {
                int defaultBorderColor = message.getResources().getColor(R.color.quick_reply_button_stroke_color);
                mutableDrawable.setStroke(defaultButtonBorderWidth, defaultBorderColor);
            }
            // The corner radius changes only when the style gives one; otherwise the drawable
            // keeps its own.
            if (null != style.getBorderRadius()) {
                mutableDrawable.setCornerRadius(style.getBorderRadius());
            }
        }
        // Sets the mutated drawable as the background again.
        message.setBackground(mutableDrawable);
    }
}
