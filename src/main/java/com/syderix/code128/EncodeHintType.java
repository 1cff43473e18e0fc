package com.syderix.code128;

/**
 * Keys for the hints map passed to Writer.encode. Each constant's comment states the value type it
 * expects; a writer may ignore keys that do not apply to its format.
 */
public enum EncodeHintType {
    /**
     * Specifies what degree of error correction to use.
     */
    ERROR_CORRECTION,

    /**
     * Specifies what character encoding to use where applicable.
     */
    CHARACTER_SET,

    /**
     * Specifies margin, in pixels, to use when generating the barcode. The meaning can vary
     * by format; for example it controls margin before and after the barcode horizontally for
     * most 1D formats.
     */
    MARGIN,

    /**
     * \if CPP
     * Boolean specifying if the compaction/compression should use compression for the PDF417 format.
     * The corresponding value is either TRUE or FALSE.
     * \else
     * Specifies whether to use compact mode for PDF417.
     * \endif
     */
    PDF417_COMPACT,

    /**
     * \if CPP
     * If compaction is used, this hint specifies how to compact when using the default BYTE compaction. The corresponding value is
     * of enum type pdf417::Compaction.
     * \else
     * Specifies what compaction mode to use for PDF417.
     * \endif
     */
    PDF417_COMPACTION,

    /**
     * \if CPP
     * The corresponding value type is of type int[2], specifying the preferred minimal [0] and maximal [1] number of columns. The
     * number of columns does not include the start/stop patterns and the left/right row indicators.
     * \else
     * Specifies what minimal number of columns to use, an Integer for PDF417.
     * \endif
     */
    PDF417_DIMENSIONS,
}
