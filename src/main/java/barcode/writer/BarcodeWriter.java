/*
 * Contract for encoding text into a BitGrid of a given format and size, with optional hints.
 */
package barcode.writer;

import java.util.Map;

import grid.BitGrid;

public interface BarcodeWriter {
    BitGrid encode(String str, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHint, ?> map) throws WriterException;
}
