package app.listeners;

/**
 * Holds raw attribute ids that must match this build's generated resources.
 */
public final class AttrIds {
    // Attribute resource ids (0x7f030247, 0x7f030345)
    public static final int[] attrIds = {2130903623, 2130903877};
}
