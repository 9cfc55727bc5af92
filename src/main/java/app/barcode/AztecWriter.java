/*
 * Encodes a string as an Aztec symbol and scales it into a bit grid at least as large as
 * requested. encode reads the charset, error-correction percentage and layer count from optional
 * hints. encodeAztec checks the format and converts the text to bytes for AztecEncoder.
 * renderMatrix then enlarges each module by one whole-number factor and centres the result.
 */
package app.barcode;

import aztec.AztecEncoder;
import aztec.AztecSymbol;

import bits.BitGrid;

import codes.CodeFormat;
import codes.CodeWriter;
import codes.EncodeHint;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders an Aztec code as a {@link BitGrid}.
 *
 */
public final class AztecWriter implements CodeWriter {

  /**
   * Charset used when the hints name none.
   */
  private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

  private static BitGrid encodeAztec(String contents, CodeFormat format, int width, int height, Charset charset, int eccPercent, int layers) {
    // Any format other than AZTEC is rejected with IllegalArgumentException before any encoding
    // work starts.
    if (format != CodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }
    AztecSymbol aztec = AztecEncoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderMatrix(aztec, width, height);
  }

  private static BitGrid renderMatrix(AztecSymbol aztec, int width, int height) {
    BitGrid matrixOutput = aztec.getMatrix();
    if (matrixOutput == null) {
      throw new IllegalStateException();
    }

    int matrixWidth = matrixOutput.getWidth();
    int matrixHeight = matrixOutput.getHeight();
    // The output is never smaller than the symbol, so a requested width or height of 0 gives the
    // bare matrix at scale 1 with no padding.
    int outputWidth = Math.max(width, matrixWidth);
    int outputHeight = Math.max(height, matrixHeight);

    // The same integer scale is used on both axes, and leftover pixels are split as padding.
    // Example: a 15x15 matrix asked into 100x80 gets multiple min(6, 5) = 5. That fills 75x75,
    // with left padding (100-75)/2 = 12 and top padding (80-75)/2 = 2.
    int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

    BitGrid output = new BitGrid(outputWidth, outputHeight);

    // Each set module is painted as a multiple-by-multiple square, and padding pixels stay unset.
    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
        if (matrixOutput.get(inputX, inputY)) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }

  @Override
  public BitGrid encode(String contents,
                                  CodeFormat format,
                                  int width, int height,
                                  Map<EncodeHint,?> hints) {
    Charset charset = LATIN1;
    // The defaults are 33 percent error correction and 0 layers unless hints override them. Hint
    // values are read through toString, so both strings and numbers work, and a non-numeric value
    // throws NumberFormatException.
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHint.CHARACTER_SET)) {
        charset = Charset.forName(hints.get(EncodeHint.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHint.ERROR_CORRECTION)) {
        eccPercent = Integer.parseInt(hints.get(EncodeHint.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHint.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHint.AZTEC_LAYERS).toString());
      }
    }
    return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
  }

}
