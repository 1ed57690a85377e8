// Stand-in for ZBar's net.sourceforge.zbar.Config (a native bar-code scanner, not on Maven
// Central): the scanner's settings.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
