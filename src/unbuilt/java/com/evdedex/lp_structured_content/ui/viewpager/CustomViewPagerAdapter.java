/*
 * Supplies the pages of a ViewPager carousel, one page per element in the list, each built by a
 * fresh ViewBuilderVisitor and used directly as the page key. The visitor gets a no-op container
 * operations object but also gets this adapter as its page operation. Image loads that come back
 * through loadImage therefore reach the real container operations given to the constructor. Page
 * width is a fraction of the pager, read from a dimension resource, plus a fixed peek and scaled
 * by the font scale.
 */
package com.evdedex.lp_structured_content.ui.viewpager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.data.model.elements.BaseElement;
import com.evdedex.lp_structured_content.ui.OnSCActionClickListener;
import com.evdedex.lp_structured_content.ui.visitor.NoOpStructuredContentContainerOperations;
import com.evdedex.lp_structured_content.ui.visitor.StructuredContentContainerOperations;
import com.evdedex.lp_structured_content.ui.visitor.ViewBuilderVisitor;

import java.util.List;

public class CustomViewPagerAdapter extends PagerAdapter implements CustomViewPageOperation {
    /**
     * Handed to every card visitor in place of the real container operations, which this adapter
     * keeps for image loading only.
     */
    private StructuredContentContainerOperations dummyStructuredContentContainerOperations = new NoOpStructuredContentContainerOperations();
    private Context mContext;
    private List<BaseElement> mElementList;
    private StructuredContentContainerOperations mStructuredContentContainerOperations;
    private OnSCActionClickListener mGlobalListener;
    private boolean mIsLastMessage;
    private boolean mIsEnabledByConfig;


    public CustomViewPagerAdapter(Context context,
                                  List<BaseElement> elementList,
                                  StructuredContentContainerOperations structuredContentContainerOperations,
                                  OnSCActionClickListener globalListener,
                                  boolean isLastMessage,
                                  boolean isEnabledByConfig) {
        mContext = context;
        mElementList = elementList;
        mStructuredContentContainerOperations = structuredContentContainerOperations;
        mGlobalListener = globalListener;
        mIsLastMessage = isLastMessage;
        mIsEnabledByConfig = isEnabledByConfig;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size fixes the page count.
        return mElementList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    /**
     * Return a float defining the percentage of widget screen occupation.
     * Ex: a value of 0.5F will fill 50% of the widget.
     */
    @Override
    public float getPageWidth(int position) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        TypedValue outValue = new TypedValue();
        mContext.getResources().getValue(R.dimen.structured_content_width_percent, outValue, true);
        // Stays 0 when the resource is not stored as a fraction, leaving only the peek below.
        float factor = 0;
        if (outValue.type == TypedValue.TYPE_FRACTION) {
            factor = outValue.getFraction(1F, 1F);
        }
        int widthSize = getWidthSize();
        // The width cancels out, so this equals factor; a reported width of 0 would give NaN.
        float widthRatio = factor * widthSize / widthSize;
        // Show next card peek
        widthRatio += (0.1f);
        // The ratio is 1 at the default font scale and grows with larger system font settings.
        // Example: factor 0.8 plus the 0.1 peek gives 0.9, and a font scale of 1.15 turns that
        // into about 1.035.
        float result = displayMetrics.scaledDensity / displayMetrics.density;
        // Multiply by factor
        result *= widthRatio;
        return result;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The flags are read when the visitor is created, so setter changes only reach pages
        // instantiated afterwards.
        BaseElement baseElement = mElementList.get(position);

        // create every card content view
        ViewBuilderVisitor visitor = new ViewBuilderVisitor(mContext, mGlobalListener, dummyStructuredContentContainerOperations,
                null, mIsLastMessage, mIsEnabledByConfig);
        visitor.setCustomViewPageOperation(this);

        baseElement.accept(visitor);
        // The same view is added to the container and returned as the key, which destroyItem later
        // casts back and removes.
        container.addView(visitor.getViewGroup());
        return visitor.getViewGroup();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void loadImage(ImageView imageView, String uri) {
        // Image loading is silently skipped when no container operations were given.
        if (mStructuredContentContainerOperations != null) {
            mStructuredContentContainerOperations.startImageLoading(imageView, uri);
        }
    }

    /**
     * Only affects visitors for pages instantiated after the call; existing pages keep the value
     * they were built with.
     */
    public void setIsLastMessage(boolean isLastMessage) {
        mIsLastMessage = isLastMessage;
    }

    public void setIsEnabledByConfig(boolean isEnabledByConfig) {
        mIsEnabledByConfig = isEnabledByConfig;
    }

    private int getWidthSize() {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
}
