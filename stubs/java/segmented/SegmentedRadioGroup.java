/*
 * Stand-in for the outside segmented control widget, which no package registry serves. It is a
 * plain RadioGroup: the segments are its RadioButtons and the checked one is the selected segment.
 */
package segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup
{
    public SegmentedRadioGroup(Context context)
    {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
