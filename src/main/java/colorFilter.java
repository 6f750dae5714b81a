/*
 * Recolours RGB values in 1024 fixed point. A 3×3 matrix mixes the red, green and blue inputs;
 * each channel then gets the brightness offset, is scaled by contrast around 128 and is clamped to
 * 0–255. One per-colour routine serves images, packed ARGB arrays and RGB byte palettes.
 */
import javax.microedition.lcdui.Image;

public class colorFilter extends gameObject {

    /**
     * CONTRAST_CENTER is 128 in the 1024 scale; CONTRAST_CENTER2 is 128 in the 2^20 scale reached
     * after the contrast multiply, plus half a unit, so the final >> 20 rounds to nearest.
     */
    static final int CONTRAST_CENTER = 128 * 1024;
    static final int CONTRAST_CENTER2 = (128 * 1024) * 1024 + (1 << 19);
    int brightness, contrast, rr, rg, rb, gr, gg, gb, br, bg, bb;

    /*
     * Brightness is centred at CONTRAST_CENTER; a contrast of 1024 leaves
     * the colours unchanged.
     */
    public colorFilter(int brightness, int contrast) {
        // Stored minus CONTRAST_CENTER: brightness 0 with contrast 1024 returns 200 as 200, while
        // brightness 128 * 1024 adds 128 to each channel before clamping.
        this.brightness = brightness - CONTRAST_CENTER;
        this.contrast = contrast;
        this.rr = 1024;
        this.rg = 0;
        this.rb = 0;
        this.gr = 0;
        this.gg = 1024;
        this.gb = 0;
        this.br = 0;
        this.bg = 0;
        this.bb = 1024;
    }

    /**
     * -CONTRAST_CENTER and 1024 are the brightness and contrast values that leave the mixed
     * channels unchanged.
     */
    public colorFilter(
            int rr, int rg, int rb,
            int gr, int gg, int gb,
            int br, int bg, int bb) {
        this.brightness = -CONTRAST_CENTER;
        this.contrast = 1024;
        this.rr = rr;
        this.rg = rg;
        this.rb = rb;
        this.gr = gr;
        this.gg = gg;
        this.gb = gb;
        this.br = br;
        this.bg = bg;
        this.bb = bb;
    }

    public colorFilter(int brightness, int contrast,
            int rr, int rg, int rb,
            int gr, int gg, int gb,
            int br, int bg, int bb) {
        this.brightness = (brightness - CONTRAST_CENTER);
        this.contrast = contrast;
        this.rr = rr;
        this.rg = rg;
        this.rb = rb;
        this.gr = gr;
        this.gg = gg;
        this.gb = gb;
        this.br = br;
        this.bg = bg;
        this.bb = bb;
    }

    public Image getFilteredImage(Image img) {
        int width = img.getWidth();
        int height = img.getHeight();
        // Pixels are read as packed ARGB, filtered in place and rebuilt with alpha processing on,
        // so transparency is kept.
        int[] rgb = new int[width * height];
        img.getRGB(rgb, 0, width, 0, 0, width, height);
        img = null;
        getFilteredINT_8888Array(rgb);
        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * colors holds RGB triples, so its length must be a multiple of 3 or the reads at i + 1 and i
     * + 2 go out of bounds; & 255 undoes the sign extension of byte.
     */
    public void getFilteredPalette(byte[] colors) {
        int i = 0;
        for (int nColor = colors.length; i < nColor;) {
            int c = getFilteredINT_888Color(
                    ((int) colors[i]) & 255,
                    ((int) colors[i + 1]) & 255,
                    ((int) colors[i + 2]) & 255);
            colors[i++] = (byte) ((c >>> 16) & 255);
            colors[i++] = (byte) ((c >>> 8) & 255);
            colors[i++] = (byte) (c & 255);
        }
    }

    public void getFilteredINT_8888Array(int[] colors) {
        for (int c, i = 0, length = colors.length; i < length; i++) {
            c = colors[i];
            // Only the low 24 bits are replaced; the alpha byte passes through.
            colors[i] = (c & ~0xffffff) | getFilteredINT_888Color((c >>> 16) & 255, (c >>> 8) & 255, c & 255);
        }
    }

    public int getFilteredINT_888Color(int red, int green, int blue) {
        // Channels move to the 1024 scale; times 1024-scale coefficients that gives 2^20 units,
        // and the + 512 rounds the >> 10 back to the 1024 scale.
        int split_r = red << 10;
        int split_g = green << 10;
        int split_b = blue << 10;

        red = ((split_r * rr + split_g * rg + split_b * rb + 512) >> 10);
        green = ((split_r * gr + split_g * gg + split_b * gb + 512) >> 10);
        blue = ((split_r * br + split_g * bg + split_b * bb + 512) >> 10);

        // Trace for 200 with brightness field -131072 and contrast 1024: (204800 - 131072) * 1024
        // + CONTRAST_CENTER2 = 210239488, which >> 20 gives 200.
        red = (CONTRAST_CENTER2 + ((red + brightness) * contrast)) >> 20;
        green = (CONTRAST_CENTER2 + ((green + brightness) * contrast)) >> 20;
        blue = (CONTRAST_CENTER2 + ((blue + brightness) * contrast)) >> 20;

        red = (red > 255 ? 255 : red);
        red = (red < 0 ? 0 : red);
        green = (green > 255 ? 255 : green);
        green = (green < 0 ? 0 : green);
        blue = (blue > 255 ? 255 : blue);
        blue = (blue < 0 ? 0 : blue);
        return (red << 16) + (green << 8) + blue;
    }
}
