/*
 * Builds a horizontal or vertical layout element from JSON, reading an optional border string, a
 * border-line flag that stays true unless the JSON sets it, and a percentage list that is padded
 * when it adds up to less than 100. The two-argument constructor sets only the type and the
 * orientation, leaving every optional field at its default. Visitors reach this element through
 * accept, which passes it to visitor.visit.
 */
package com.evdedex.lp_structured_content.data.model.elements.complex;

import com.evdedex.lp_structured_content.data.model.elements.BaseElement;
import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;
import com.evdedex.lp_structured_content.logger.SCLogHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutElement extends ComplexElement {

    private static final String TAG = "LayoutElement";
    private boolean mVerticalOrientation;
    private String verticalBorder = "";
    private boolean hasBoarderLine = true;
    private List<Integer> percentages = new ArrayList<>();

    public LayoutElement(String type, boolean verticalOrientation) {
        super(type);
        mVerticalOrientation = verticalOrientation;
    }

    public LayoutElement(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The layout is vertical only when the type is exactly "vertical"; any other type gives a
        // horizontal layout.
        mVerticalOrientation = mType.equals("vertical");
        try {
            if (jsonObject.has("border")) {
                verticalBorder = jsonObject.getString("border");
            }
            if (jsonObject.has("borderLine")) {
                hasBoarderLine = jsonObject.getBoolean("borderLine");
            }
            if (jsonObject.has("percentages")) {
                calculatePercentages(jsonObject);
            }
        } catch (Exception e) {
            SCLogHandler.INSTANCE.e(TAG, "Failed to parse layout element " + e);
        }
    }

    // A total below 100 is spread over the elements without a percentage,
    // or added to the last one when every element already has one.
    private void calculatePercentages(JSONObject jsonObject) throws JSONException {
        final JSONArray percentages = jsonObject.getJSONArray("percentages");
        if (percentages.length() > 0) {
            int total = 0;
            for (int i = 0; i < percentages.length(); i++) {
                // Each entry is cast to Integer, so a fractional entry such as 33.5 throws a
                // ClassCastException, which the constructor catches.
                final int percent = (Integer) percentages.get(i);
                this.percentages.add(percent);
                total += percent;
            }

            // This uses mElementList as filled by the super constructor. For example, four
            // elements with [40] give 60 / 3 = 20 each, so [40, 20, 20, 20]. Integer division can
            // drop a remainder: four elements with [50] give 16 each, a total of 98.
            if (total < 100 && mElementList.size() != this.percentages.size()) {
                int remaining = 100 - total;
                int elementNumNotSet = mElementList.size() - this.percentages.size();
                for (int i = 0; i < elementNumNotSet; i++) {
                    this.percentages.add(remaining / elementNumNotSet);
                }
            } else if (total < 100) {
                // The last percentage takes the rest. For example, [30, 50] becomes [30, 70].
                final int lastPercentage = this.percentages.get(this.percentages.size() - 1);
                this.percentages.set(this.percentages.size() - 1, (lastPercentage + (100 - total)));
            }
        }
    }

    public boolean isVerticalOrientation() {
        return mVerticalOrientation;
    }

    public String getVerticalBorder() {
        return verticalBorder;
    }

    public boolean hasBoarderLine() {
        return hasBoarderLine;
    }

    /**
     * The live list is returned, so changes made by a caller show up in this element.
     */
    public List<Integer> getPercentages() {
        return percentages;
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {

        StringBuilder output = new StringBuilder();

        output.append(getClass().getSimpleName()).append("{\n");
        output.append("Elements[\n");

        if (mElementList != null) {
            for (BaseElement element : mElementList) {
                output.append(element.toString());
            }
        }

        output.append("]\n}\n");

        return output.toString();
    }
}
