/*
 * Holds one app-wide integer setting, adMode, fixed at zero.
 */
package app.listeners;

public class Constants {
    public static final int adMode = 0;
}
