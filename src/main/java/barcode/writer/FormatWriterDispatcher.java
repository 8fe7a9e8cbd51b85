/*
 * Routes an encode call to a per-format writer and returns that writer's BitGrid unchanged. A new
 * writer is created on every call and nothing is cached, so the dispatcher holds no state and
 * concurrent calls do not interact. Text, format, size and hints are all passed through untouched;
 * this class adds no validation of its own.
 */
package barcode.writer;

import java.util.Map;

import common.CheckingWriter;
import core.VariantWriter;
import encoders.CodabarEncoder;
import encoders.Code128Encoder;
import encoders.Code39Encoder;
import encoders.Code93Encoder;
import encoders.Ean13Encoder;
import encoders.Ean8Encoder;
import encoders.ItfEncoder;
import encoders.UpcEEncoder;
import extra.KindWriter;
import grid.BitGrid;
import misc.ModeWriter;

public final class FormatWriterDispatcher implements BarcodeWriter {
    @Override // barcode.writer.BarcodeWriter
    public BitGrid encode(String str, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHint, ?> map) throws WriterException {
        BarcodeWriter writer;
        // The writer is chosen by the format's ordinal
        switch (barcodeFormat.ordinal()) {
            case 0:
                writer = new VariantWriter(3);
                return writer.encode(str, barcodeFormat, width, height, map);
            case 1:
                writer = new CodabarEncoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 2:
                writer = new Code39Encoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 3:
                writer = new Code93Encoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 4:
                writer = new Code128Encoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 5:
                // CheckingWriter serves two ordinals, 5 and 11, differing only in its constructor
                // argument.
                writer = new CheckingWriter(4);
                return writer.encode(str, barcodeFormat, width, height, map);
            case 6:
                writer = new Ean8Encoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 7:
                writer = new Ean13Encoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 8:
                writer = new ItfEncoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            case 10:
                writer = new KindWriter(4);
                return writer.encode(str, barcodeFormat, width, height, map);
            case 11:
                writer = new CheckingWriter(6);
                return writer.encode(str, barcodeFormat, width, height, map);
            case 14:
                writer = new ModeWriter(18);
                return writer.encode(str, barcodeFormat, width, height, map);
            case 15:
                writer = new UpcEEncoder();
                return writer.encode(str, barcodeFormat, width, height, map);
            default:
                // Ordinals 9, 12, 13 and anything above 15 end here with an unchecked
                // IllegalArgumentException rather than WriterException; a null format fails
                // earlier with NullPointerException at ordinal().
                throw new IllegalArgumentException("No encoder available for format ".concat(String.valueOf(barcodeFormat)));
        }
    }
}
