/*
 * Loads indexed-color sprite banks that can be drawn scaled, and draws one frame of a bank by
 * sampling it into a shared ARGB buffer that is then drawn with its alpha channel processed.
 * Loading fills the static banks table. After all banks are loaded, _createSpriteBuffers must run
 * to size the static spriteBuffer and the addx_/addy_ lookup tables from the largest plain and
 * zoomed frames of every bank. draw clips the scaled frame to the viewport and fills addx_ with
 * one source column per destination column and addy_ with one source row offset per destination
 * row. It then maps each sampled byte through the given palette. getSpriteImage reuses draw with
 * no Graphics and turns the filled buffer into an Image.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class wIndexColorSprite3dBank extends wIndexColorSpriteBank{
	
	
	/**
	 * Opens the named resource and hands the stream to the stream overload, which parses it into
	 * slot bank.
	 */
	static public void _loadBank(int bank, String resName, int zoom) throws Exception {
		DataInputStream dis = new DataInputStream(getInputStream(resName));
		_loadBank(bank, dis, zoom);
		dis.close();
	}	
	
	/**
	 * Replaces whatever bank was in the slot. zoom only sets this bank's largest zoomed frame
	 * size, which _createSpriteBuffers reads later, so the buffers must be rebuilt after loading.
	 */
	static public void _loadBank(int bank, DataInputStream dis, int zoom) throws Exception {
		
		banks[bank] = new wIndexColorSprite3dBank(dis, zoom);
		
	}
	
	
	// per-column and per-row source lookup tables for the scaled blit
	static private int[] addx_;
	static private int[] addy_;
	static public void _createSpriteBuffers() {
		
		// Drops the old buffers before measuring, so the sizes below come only from the banks
		// loaded now.
		_removeSpriteBuffers();
		int maxw = 0, maxh = 0, maxzoomw = 0, maxzoomh = 0;
		for(int i=0;i<nBanks;i++) {
			
			if (banks[i] != null) {
				// A 3d bank is also a wIndexColorSpriteBank, so it adds to both the plain and the
				// zoomed maxima, and empty slots are skipped.
				if (banks[i] instanceof wIndexColorSpriteBank) {
					wIndexColorSpriteBank spbi = (wIndexColorSpriteBank) banks[i];
					maxw = Math.max(spbi.maxSpriteW, maxw);
					maxh = Math.max(spbi.maxSpriteH, maxh);
				}
				if (banks[i] instanceof wIndexColorSprite3dBank) {
					wIndexColorSprite3dBank spbi = (wIndexColorSprite3dBank) banks[i];
					maxzoomw = Math.max(spbi.maxZoomSpriteW, maxzoomw);
					maxzoomh = Math.max(spbi.maxZoomSpriteH, maxzoomh);
				}
			}
		}
		
		// spriteBuffer is sized from the zoomed maxima only, and draw returns early when a clipped
		// frame needs more pixels than this. Example: a largest zoomed frame of 80 by 60 gives
		// 4800 ints.
		spriteBuffer = new int[maxzoomw * maxzoomh];
		// The lookup tables hold one entry per destination column or row, so each takes the larger
		// of the zoomed and plain extents.
		addx_ = new int[Math.max(maxzoomw ,maxw)];
		addy_ = new int[Math.max(maxzoomh ,maxh)];
	}
	
	static public void _removeSpriteBuffers() {
		// Clears the base class buffers, then the two lookup tables this class adds.
		wIndexColorSpriteBank._removeSpriteBuffers();
		addx_ = addy_ = null;
	}
	static public void _finish() {
		// Runs the base shutdown first, then releases the buffers.
		wIndexColorSpriteBank._finish();
		_removeSpriteBuffers();
	}
	/**
	 * Largest frame size after scaling by the load-time zoom, in whole pixels and capped at the
	 * viewport size.
	 */
	int maxZoomSpriteW, maxZoomSpriteH;
	public wIndexColorSprite3dBank(DataInputStream dis, int zoom) throws Exception {
		super(dis);
		// zoom has 10 fractional bits, so 1024 means no scaling. Example: maxSpriteW 40 with zoom
		// 2048 gives 80, cut to viewPortW when that is smaller. Both values derive from the sizes
		// read by the base constructor.
		maxZoomSpriteW = Math.min((maxSpriteW * zoom) >> 10, gameObject.viewPortW);
		maxZoomSpriteH = Math.min((maxSpriteH * zoom) >> 10, gameObject.viewPortH);
	}
	// positions and zoom are fixed point with 10 fractional bits
	public void draw(int x, int y, int zoom, int index, int[] Palette, int alpha, Graphics g) {

		// Renders frame index at (x, y), scaled by zoom, into spriteBuffer and also onto g when g
		// is not null. A non-positive alpha draws nothing and leaves spriteBuffer as it was;
		// beyond that check, alpha is not used.
		if (alpha <= 0)
			return;

		// ids maps the frame index to the stored image whose size, offsets and pixel data are
		// sampled. Bit 0 of the frame's transform selects horizontal mirroring.
		short imgsIndex = ids[index];
		int i;
		boolean flipX = (transforms[index] & (1 << 0)) != 0;
		int X = x, Y = y;
		int W = (sprites_Widths[imgsIndex]), H = (sprites_Heights[imgsIndex]), W_ = W << 10, H_ = H << 10;
		// These are the scaled width and height in fixed point, and the long product keeps W_ *
		// zoom from overflowing an int. Example: W 10 and zoom 2048 give tw 20480, which is 20
		// pixels.
		int tw = (int) (((long) W_ * (long) zoom) >> 10);
		int th = (int) (((long) H_ * (long) zoom) >> 10);
		int xd;
		// A mirrored frame takes its offset from the right edge of the full width totalW instead
		// of the left. Example: totalW 32, W 10 and addX 4 give an offset of 18 pixels, which is
		// then scaled by zoom.
		if (!flipX)
			xd = X + sprites_addXs[imgsIndex] * zoom;
		else
			xd = X + (int) (((long) (((totalW << 10) - W_) - (sprites_addXs[imgsIndex] << 10)) * (long) zoom) >> 10);
		int yd = Y + sprites_addYs[imgsIndex] * zoom;

		int x2d = xd + tw, y2d = yd + th;
		// Skips frames whose scaled rectangle lies wholly outside the fixed-point viewport. A
		// frame that only touches the far or near edge counts as outside.
		if (xd >= viewPortXF_FP || yd >= viewPortYF_FP || x2d <= viewPortX_FP || y2d <= viewPortY_FP)
			return;

		// dw and dh are the source steps per destination pixel in fixed point, the inverse of the
		// zoom. Example: W_ 10240 and tw 20480 give dw 512, half a source pixel per output pixel.
		// dth keeps the unclipped width for the mirrored start below.
		int dw = (int) (((long) W_ << 10) / tw), dh = (int) (((long) H_ << 10) / th), dth = tw;
		int sddx = 0, sddy = 0;
		// Clipping trims only the visible size. sddx and sddy record how much was cut from the
		// left or top, so that the source start can be moved by the same amount.
		if (x2d > viewPortXF_FP)
			tw -= x2d - viewPortXF_FP;
		else if (xd < viewPortX_FP) {
			sddx = viewPortX_FP - xd;
			tw -= sddx;
			xd = viewPortX_FP;
		}

		if (y2d > viewPortYF_FP)
			th -= y2d - viewPortYF_FP;
		else if (yd < viewPortY_FP) {
			sddy = viewPortY_FP - yd;
			th -= sddy;
			yd = viewPortY_FP;
		}

		// Rounds the clipped size to whole pixels; + binds tighter than >>, so this is (tw + 512)
		// >> 10. Frames that round to nothing, or that would not fit spriteBuffer, are skipped.
		int wxd = tw + 512 >> 10, hxd = th + 512 >> 10;
		if (wxd <= 0 || hxd <= 0 || wxd * hxd > spriteBuffer.length)
			return;

		// minadd starts as the frame's first byte in sprites_Datas, and rows lie W bytes apart.
		int minadd = sprites_Offsets[imgsIndex], idx = 0, idy;
		int xdi = xd + 512 >> 10;
		int ydi = yd + 512 >> 10;

		int ddx = dw, ddy = dh;
		// The source start is shifted by the sub-pixel gap between the rounded destination
		// position xdi, ydi and the exact one.
		int sdx = -(xd - (xdi << 10)), sdy = -(yd - (ydi << 10));
		// Mirrored sampling walks leftward from the right edge of the source row. The step is
		// negated, and the start moves by W pixels plus the fractional remainder of the scaled
		// right edge xe.
		if (flipX) {
			ddx = -ddx;
			int xe = xd + (int) ((long) dw * dth >> 10);
			sdx += (W << 10) + (xe - (xe + 512 >> 10 << 10));
		}
		// Moves the source start past the clipped part; with a negated step this moves leftward.
		// Example: 2048 clipped units at a step of 512 skip 1024, one source pixel.
		if (sddx > 0)
			sdx += (int) ((ddx * (long) sddx) >> 10);
		if (sddy > 0)
			sdy += (int) ((ddy * (long) sddy) >> 10);

		byte[] rawDatas = sprites_Datas;
		int W_F = W - 1;
		i = 0;
		if (!flipX) {
			// Three passes clamp every column to the range 0 to W-1. The first covers positions
			// before the first column, the second the in-range run, and the third the tail past
			// the last column.
			for (; sdx <= 0 && i < wxd; i++, sdx += ddx)
				addx_[i] = (0);
			for (; (idx = sdx >> 10) < W_F && i < wxd; i++, sdx += ddx)
				addx_[i] = (idx);
			for (; i < wxd; i++)
				addx_[i] = (W_F);
		} else {
			// In mirrored order, positions at or past the last source column come first, then the
			// descending run, and column 0 fills the rest.
			for (; (sdx >> 10) >= W_F && i < wxd; i++, sdx += ddx)
				addx_[i] = (W_F);
			for (; sdx >= 0 && i < wxd; i++, sdx += ddx)
				addx_[i] = (idx = sdx >> 10);
			for (; i < wxd; i++)
				addx_[i] = (0);
		}

		int H_F = H - 1;
		i = 0;
		// Row entries are byte offsets rather than indices: the frame start plus row times W,
		// clamped to the first and last rows. Example: W 10 and row 3 give minadd + 30.
		for (; sdy <= 0 && i < hxd; i++, sdy += ddy)
			addy_[i] = (minadd);
		for (; (idy = sdy >> 10) < H_F && i < hxd; i++, sdy += ddy)
			addy_[i] = (minadd + idy * W);
		// minadd now points at the last source row, which every remaining destination row repeats.
		minadd += H_F * W;
		for (; i < hxd; i++)
			addy_[i] = (minadd);
		i = 0;
		idx = 0;
		// Widths 1 to 20 use unrolled copies of the general loop in default. Every case writes the
		// same pixels: hxd rows of wxd entries packed with no padding, so the buffer stride is
		// wxd.
		switch (wxd) {
		case 1:
			while (i < hxd) {
				// Each destination row fetches its row offset once and adds the per-column offsets
				// from addx_.
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];

			}
			break;
		case 2:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
			}
			break;
		case 3:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
			}
			break;
		case 4:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
			}
			break;
		case 5:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
			}
			break;
		case 6:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
			}
			break;
		case 7:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
			}
			break;
		case 8:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
			}
			break;
		case 9:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
			}
			break;
		case 10:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
			}
			break;
		case 11:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
			}
			break;
		case 12:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
			}
			break;
		case 13:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
			}
			break;
		case 14:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
			}
			break;
		case 15:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[14]]];
			}
			break;
		case 16:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[14]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[15]]];
			}
			break;
		case 17:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[14]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[15]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[16]]];
			}
			break;
		case 18:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[14]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[15]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[16]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[17]]];
			}
			break;
		case 19:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[14]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[15]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[16]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[17]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[18]]];
			}
			break;
		case 20:
			while (i < hxd) {
				minadd = addy_[i++];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[0]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[1]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[2]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[3]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[4]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[5]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[6]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[7]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[8]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[9]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[10]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[11]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[12]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[13]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[14]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[15]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[16]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[17]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[18]]];
				spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[19]]];
			}
			break;
		// Widths above 20 use the plain nested loop, which gives the same result.
		default:
			while (i < hxd) {
				minadd = addy_[i++];
				for (int j = 0; j < wxd; j++)
					spriteBuffer[idx++] = Palette[rawDatas[minadd + addx_[j]]];
			}
			break;
		}

		// With no Graphics only spriteBuffer is filled. drawRGB reads wxd pixels per row and
		// processes the alpha channel of each palette entry.
		if (g != null)
			g.drawRGB(spriteBuffer, 0, wxd, xdi, ydi, wxd, hxd, true);

	}
	/**
	 * Builds an Image of frame index scaled by zoom using palette paletteIndex. draw fills
	 * spriteBuffer without a Graphics, then the image takes the frame's rounded scaled size.
	 * Example: width 10 at zoom 1536 gives (15360 + 512) >> 10 = 15 pixels.
	 */
	public Image getSpriteImage(int index, int paletteIndex, int zoom, int alpha){
		 draw(0,0, zoom, index,sprites_Palette[paletteIndex],alpha,null);
		 return Image.createRGBImage(spriteBuffer, sprites_Widths[ids[index]] * zoom + 512 >> 10, sprites_Heights[ids[index]] * zoom + 512 >> 10, true);
	}

	 
}
