// Stand-in for ZBar's net.sourceforge.zbar.Image (not on Maven Central): one frame to scan; with
// the "Y800" format its data begins with the width x height luminance bytes.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
