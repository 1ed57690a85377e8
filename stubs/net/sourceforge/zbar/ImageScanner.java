// Stand-in for ZBar's net.sourceforge.zbar.ImageScanner (a native bar-code scanner, not on Maven
// Central). The decoding is handed to zxing: scanImage reads the frame's luminance and returns how
// many codes it found, and getResults holds them.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private List<Symbol> results = new ArrayList<>();

    /**
     * Does nothing here; ZBar applies the setting to its native scanner.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    public int scanImage(Image image) {
        results = new ArrayList<>();
        if (image.data == null || image.data.length < image.width * image.height)
            return 0;
        // image.format is never read here, while ZBar's scanner handles only Y800 or GREY frames.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
                // ZBar reports a UPC-A code as the EAN-13 it is (leading 0); zxing drops that 0
                results.add(new Symbol((result.getBarcodeFormat() == BarcodeFormat.UPC_A ? "0" : "") + result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }
}
