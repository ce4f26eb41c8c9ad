package app.listeners;

import com.brarovex.compass.R;

/**
 * Holds the attribute ids that TextViewWithFont reads, in ascending order.
 */
public final class AttrIds {
    // Attribute resource ids (0x7f030247, 0x7f030345)
    public static final int[] attrIds = {R.attr.textFont, R.attr.textFontStyle};
}
