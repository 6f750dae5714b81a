/*
 * Loads banks of palette-indexed sprites from a data stream and renders a frame by looking up each
 * pixel byte in a chosen colour table, producing ints that are painted with Graphics.drawRGB or
 * turned into an Image. _loadBank parses a bank into the shared wSpriteBank.banks table.
 * _createSpriteBuffers must run once all banks are loaded, so that the single static spriteBuffer
 * fits the largest sprite of any bank. draw maps a frame to a sprite id, places it in 10-bit fixed
 * point, culls and clips it against the viewport held by gameObject, copies the visible rectangle
 * (mirrored when flipped) into spriteBuffer and, given a Graphics, paints it. getSpriteImage
 * reuses draw with a null Graphics to fill the buffer, and _finish or _removeSpriteBuffers drop
 * the buffer until _createSpriteBuffers is called again.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Adds per-sprite geometry and raw palette-index pixels to the tables inherited from wSpriteBank,
 * whose ids and transforms arrays give each frame a sprite id and a flip bit.
 */
public class wIndexColorSpriteBank
extends wSpriteBank {
    /**
     * Scratch pixel buffer shared by every instance and static method. It holds one sprite's
     * visible rows packed with a stride equal to the visible width, and it is null until
     * _createSpriteBuffers runs and again after _removeSpriteBuffers.
     */
    static int[] spriteBuffer;
    /**
     * Width and height in pixels (0 to 255) of the box a frame's sprite is placed in; draw uses
     * totalW to mirror the horizontal placement offset when a frame is flipped.
     */
    int totalW;
    int totalH;
    /**
     * Per-sprite tables indexed by sprite id, each holding an unsigned byte widened to 0..255: the
     * sprite's size in pixels and its placement offset from the frame's top-left corner.
     */
    int[] sprites_Widths;
    int[] sprites_Heights;
    int[] sprites_addXs;
    int[] sprites_addYs;
    /**
     * Start index in sprites_Datas of each sprite's pixels, which are stored row by row at one
     * byte per pixel, so pixel (col, row) sits at offset + row * width + col.
     */
    int[] sprites_Offsets;
    /**
     * Pixel bytes of every sprite in the bank, concatenated; each byte is used as an index into a
     * palette row.
     */
    byte[] sprites_Datas;
    /**
     * Colour tables, one per row. draw and getSpriteImage pick one row and look up each pixel byte
     * in it, giving the int written to spriteBuffer, which is later drawn with alpha processing
     * on.
     */
    int[][] sprites_Palette;
    /**
     * Largest width and largest height among this bank's sprites, found independently, so their
     * product bounds every sprite's area; _createSpriteBuffers reads them.
     */
    int maxSpriteW;
    int maxSpriteH;

    /**
     * Opens the named resource through gameObject, parses a bank from it into slot index, and
     * closes the stream after parsing returns.
     */
    public static void _loadBank(int index, String name) throws Exception {
        DataInputStream stream = new DataInputStream(gameObject.getInputStream(name));
        wIndexColorSpriteBank._loadBank(index, stream);
        stream.close();
    }

    /**
     * Parses a bank and stores it in the shared banks table, replacing whatever held that slot;
     * the stream stays open for the caller.
     */
    public static void _loadBank(int index, DataInputStream stream) throws Exception {
        wSpriteBank.banks[index] = new wIndexColorSpriteBank(stream);
    }

    /**
     * Must run after every index-colour bank is loaded and before any draw, because draw writes
     * into spriteBuffer without checking its size. Example: one bank with maxima 40x16 and another
     * with 24x32 gives 40 * 32 = 1280 ints, enough for either bank's largest sprite even though
     * neither is 40x32. With no such banks loaded, the buffer has length zero.
     */
    public static void _createSpriteBuffers() {
        wIndexColorSpriteBank._removeSpriteBuffers();
        int maxW = 0;
        int maxH = 0;
        for (int i = 0; i < wSpriteBank.nBanks; ++i) {
            // Skips empty slots and banks of other wSpriteBank types, so only this class's sprites
            // size the buffer.
            if (wSpriteBank.banks[i] == null || !(wSpriteBank.banks[i] instanceof wIndexColorSpriteBank)) continue;
            wIndexColorSpriteBank bank = (wIndexColorSpriteBank)wSpriteBank.banks[i];
            maxW = Math.max(bank.maxSpriteW, maxW);
            maxH = Math.max(bank.maxSpriteH, maxH);
        }
        spriteBuffer = new int[maxW * maxH];
    }

    /**
     * After this, any draw or getSpriteImage call that reaches the pixel copy throws
     * NullPointerException until _createSpriteBuffers runs again.
     */
    public static void _removeSpriteBuffers() {
        spriteBuffer = null;
    }

    /**
     * Releases only the shared buffer; the loaded banks and their arrays stay in the banks table.
     */
    public static void _finish() {
        wIndexColorSpriteBank._removeSpriteBuffers();
    }

    /**
     * Reads the wSpriteBank fields first through super, then this class's data in fixed order: two
     * unsigned bytes for the frame box, four byte arrays of sprite geometry, the int offsets, the
     * pixel bytes and the palette matrix. The stream must be positioned at the start of a bank,
     * and it is left just past the palette.
     */
    public wIndexColorSpriteBank(DataInputStream stream) throws Exception {
        super(stream);
        this.totalW = stream.readUnsignedByte();
        this.totalH = stream.readUnsignedByte();
        byte[] widths = (byte[])wIndexColorSpriteBank.readObject(RESOURCES_ARRAY, RESOURCES_BYTE, stream);
        byte[] heights = (byte[])wIndexColorSpriteBank.readObject(RESOURCES_ARRAY, RESOURCES_BYTE, stream);
        byte[] addXs = (byte[])wIndexColorSpriteBank.readObject(RESOURCES_ARRAY, RESOURCES_BYTE, stream);
        byte[] addYs = (byte[])wIndexColorSpriteBank.readObject(RESOURCES_ARRAY, RESOURCES_BYTE, stream);
        this.sprites_Offsets = (int[])wIndexColorSpriteBank.readObject(RESOURCES_ARRAY, RESOURCES_INT, stream);
        this.sprites_Datas = (byte[])wIndexColorSpriteBank.readObject(RESOURCES_ARRAY, RESOURCES_BYTE, RESOURCES_INT, stream);
        this.sprites_Palette = (int[][])wIndexColorSpriteBank.readObject(RESOURCES_DINAMIC_MATRIX, RESOURCES_INT, stream);
        // The sprite count comes from the widths array, so heights, addXs and addYs must be at
        // least as long or the loop below throws ArrayIndexOutOfBoundsException.
        int count = widths.length;
        this.sprites_Widths = new int[count];
        this.sprites_Heights = new int[count];
        this.sprites_addXs = new int[count];
        this.sprites_addYs = new int[count];
        this.maxSpriteW = 0;
        this.maxSpriteH = 0;
        for (int i = 0; i < count; ++i) {
            // Masking with 0xFF turns each signed byte back into 0..255, so a stored 0xC8 reads as
            // 200 rather than -56; the maxima are tracked in the same pass.
            this.sprites_Widths[i] = widths[i] & 0xFF;
            this.sprites_Heights[i] = heights[i] & 0xFF;
            this.sprites_addXs[i] = addXs[i] & 0xFF;
            this.sprites_addYs[i] = addYs[i] & 0xFF;
            this.maxSpriteW = Math.max(this.maxSpriteW, this.sprites_Widths[i]);
            this.maxSpriteH = Math.max(this.maxSpriteH, this.sprites_Heights[i]);
        }
    }

    /**
     * Renders the frame with its top-left corner at (x, y), both in 10-bit fixed point (1024 units
     * per pixel), using palette to colour its pixel bytes. With a null graphics it only fills
     * spriteBuffer, which getSpriteImage relies on. _createSpriteBuffers must have been called
     * first.
     */
    public void draw(int x, int y, int frame, int[] palette, int alpha, Graphics graphics) {
        // Nothing is drawn and the buffer is untouched for an alpha of zero or below.
        if (alpha <= 0) {
            return;
        }
        // ids maps the frame number to the sprite whose geometry and pixels are used for every
        // step below.
        int spriteId = this.ids[frame];
        // Bit 0 of the frame's transform requests a horizontal mirror; no other bit is examined
        // here.
        boolean flipped = (this.transforms[frame] & 1) != 0;
        int spriteW = this.sprites_Widths[spriteId];
        int spriteH = this.sprites_Heights[spriteId];
        // coordinates are fixed point with 10 fractional bits
        int widthFP = spriteW << 10;
        int heightFP = spriteH << 10;
        // When flipped, the horizontal offset is measured from the right of the totalW-wide box
        // instead of the left. Example: totalW 32, width 10 and addX 4 put the sprite at x + 4 px
        // normally and at x + (32 - 10 - 4) = x + 18 px flipped, so it ends 4 px from the box's
        // right edge.
        int left = flipped ? x + ((this.totalW << 10) - widthFP - (this.sprites_addXs[spriteId] << 10)) : x + (this.sprites_addXs[spriteId] << 10);
        int top = y + (this.sprites_addYs[spriteId] << 10);
        int right = left + widthFP;
        int bottom = top + heightFP;
        // The viewport bounds are fixed point: the *_FP fields are inclusive minimums and the
        // *F_FP fields exclusive maximums, so a sprite lying wholly outside them returns before
        // the buffer is touched.
        if (left >= gameObject.viewPortXF_FP || top >= gameObject.viewPortYF_FP || right <= gameObject.viewPortX_FP || bottom <= gameObject.viewPortY_FP) {
            return;
        }
        // skipX and skipY count the fixed-point units trimmed from the sprite's left and top; an
        // overhang on the right or bottom only shrinks the size.
        int skipX = 0;
        int skipY = 0;
        // Only one side per axis is trimmed here: a right overhang is checked first, and the left
        // is examined only when the right edge fits; the vertical test below works the same way.
        if (right > gameObject.viewPortXF_FP) {
            widthFP -= right - gameObject.viewPortXF_FP;
        } else if (left < gameObject.viewPortX_FP) {
            // Example: with the viewport's left edge at 10 px and the sprite's at 6 px, skipX is 4
            // px (4096 units), four fewer columns are copied, and drawing starts at the viewport
            // edge.
            skipX = gameObject.viewPortX_FP - left;
            widthFP -= skipX;
            left = gameObject.viewPortX_FP;
        }
        if (bottom > gameObject.viewPortYF_FP) {
            heightFP -= bottom - gameObject.viewPortYF_FP;
        } else if (top < gameObject.viewPortY_FP) {
            skipY = gameObject.viewPortY_FP - top;
            heightFP -= skipY;
            top = gameObject.viewPortY_FP;
        }
        // Shifting right truncates, so a clipped size that keeps less than one whole pixel in
        // either direction draws nothing.
        int visibleW = widthFP >> 10;
        int visibleH = heightFP >> 10;
        if (visibleW <= 0 || visibleH <= 0) {
            return;
        }
        int offset = this.sprites_Offsets[spriteId];
        int step = 1;
        // Whole source pixels to skip; the fractional parts of skipX and skipY are dropped.
        int srcX = skipX >> 10;
        int srcY = skipY >> 10;
        // Mirrored reading starts at the rightmost unskipped column and walks left, so screen
        // column 0 maps to source column spriteW - 1 - skip. Example: a width of 10 with 2 columns
        // skipped starts at column 7.
        if (flipped) {
            srcX = -srcX + spriteW - 1;
            step = -step;
        }
        byte[] data = this.sprites_Datas;
        // src starts one step before the first pixel because every read advances it with src +=
        // step before indexing.
        int src = srcY * spriteW + srcX - step + offset;
        // After a row of visibleW reads, src sits on the last pixel read; adding rowSkip lands one
        // step before the first pixel of the next row, so each row moves src by exactly spriteW.
        // Flipped example: spriteW 10 and visibleW 8 give rowSkip 18, so after reading 7 down to 0
        // the next row reads 17 down to 10.
        int rowSkip = spriteW - step * visibleW;
        // The loop tests src < end only at row starts, and after visibleH rows src equals end.
        // Unflipped example: spriteW 10, offset 100, visibleW 6 and visibleH 3 give src 99,
        // rowSkip 4 and end 129; the rows read 100..105, 110..115 and 120..125, and src ends at
        // 129.
        int end = src + spriteW * visibleH;
        // Destination rows are packed back to back from index 0 with stride visibleW, which
        // matches the offset and scan length passed to drawRGB.
        int dst = 0;
        // copy the visible rows through the palette, unrolled per visible width
        switch (visibleW) {
            // Cases 1 to 20 and the default loop perform the same copy, so a change to how a pixel
            // is read or stored must be repeated in every case. The palette entry is stored as is;
            // no blending happens during the copy.
            case 1: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 2: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 3: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 4: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 5: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 6: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 7: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 8: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 9: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 10: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 11: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 12: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 13: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 14: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 15: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 16: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 17: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 18: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 19: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            case 20: {
                while (src < end) {
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    spriteBuffer[dst++] = palette[data[src += step]];
                    src += rowSkip;
                }
                break;
            }
            // Widths above 20 use a counted inner loop with the same per-pixel read and the same
            // row step.
            default: {
                while (src < end) {
                    for (int i = visibleW; i > 0; --i) {
                        spriteBuffer[dst++] = palette[data[src += step]];
                    }
                    src += rowSkip;
                }
                break;
            }
        }
        // Without a Graphics, the buffer is filled but nothing is painted.
        if (graphics != null) {
            // Offset 0 with scan length visibleW reads the packed rows; the fixed-point corner is
            // shifted down to whole pixels, and true makes drawRGB honour each colour's alpha
            // byte.
            graphics.drawRGB(spriteBuffer, 0, visibleW, left >> 10, top >> 10, visibleW, visibleH, true);
        }
    }

    /**
     * Renders the frame with palette row 0 and an alpha of 255.
     */
    public Image getSpriteImage(int frame) {
        return this.getSpriteImage(frame, 0, 255);
    }

    /**
     * Fills spriteBuffer by calling draw at origin (0, 0) with no Graphics, then builds an Image
     * from the start of the buffer using the sprite's stored width and height, with alpha
     * processing on. draw still culls and clips against the gameObject viewport at that origin, so
     * the viewport at the time of the call affects what the buffer holds.
     */
    public Image getSpriteImage(int frame, int paletteIndex, int alpha) {
        this.draw(0, 0, frame, this.sprites_Palette[paletteIndex], alpha, null);
        return Image.createRGBImage(spriteBuffer, this.sprites_Widths[this.ids[frame]], this.sprites_Heights[this.ids[frame]], true);
    }
}
