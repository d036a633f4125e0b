package com.calretro.epvweb.client;

/**
 * helper function for creating texture-mapped text
 */
class JGLFont {

	// returns the # characters in the text string that will be rendered (control characters are skipped)
	static int RenderText(float startX, float startY,
            float scale, String strText, int maxchars,
            int texdim, int tiledim, float[] metrics, float[] pCoords,
            float[] pTexCoords, float[] fTotalWidth, float[] fMaxHeight) 
    {
        // Only characters at or above space produce a quad, so this count sizes the output and
        // caps the loop below.
        int num_valids = 0;

        for (int i = 0; i < strText.length(); i++) {
            if (strText.charAt(i) >= ' ') {
                num_valids++;
            }
        }

        // A maxchars of zero or less means no limit; otherwise the result is cut to the first
        // maxchars printable characters.
        if (maxchars > 0) {
            num_valids = Math.min(maxchars, num_valids);
        }

        // The caller's pCoords and pTexCoords must each hold at least 8 * num_valids floats: one
        // quad of four x,y pairs per character.
        if (pCoords == null) {
            pCoords = new float[8 * num_valids];
        }

        if (pTexCoords == null) {
            pTexCoords = new float[8 * num_valids];
        }

        // font specific information
        // the size of the tile to sample from in the font texture
        float fTexCoordWidth = (float)tiledim / (float)texdim;
        // The caller's fMaxHeight and fTotalWidth must each have at least one element; results go
        // back through element 0.
        fMaxHeight[0] = (float)0;
        // the glyph height of 'X' is used as the line height
        fMaxHeight[0] = Math.abs(metrics[3 + 56 * 6] * scale);

        // j advances only for drawn characters, so quads are packed with no gaps where control
        // characters were skipped.
        int j = 0; // running count of valid chars
        float x0 = startX;
        float y0 = startY;

        for (int i = 0; i < strText.length(); i++) {
            char ch = strText.charAt(i);

            // skip control characters (codes below 32)
            if (ch < ' ') {
                continue;
            }
            // Stops once maxchars quads are written, even if printable characters remain.
            if (j >= num_valids) {
                break;
            }

            // The metrics table starts at space and has 96 rows, so only codes 32 to 127 index it;
            // a higher code runs past its end.
            int c = ch - 32;

            // The origin offsets are added to the pen position; a negative Y origin (about -0.72
            // for capitals) places the glyph's top above the baseline.
            float x = x0 + metrics[c * 6 + 0] * scale;
            float y = y0 + metrics[c * 6 + 1] * scale;
            float w = metrics[c * 6 + 2] * scale;
            float h = metrics[c * 6 + 3] * scale;

            // Corners go top-left, top-right, bottom-left, bottom-right, the order a triangle
            // strip needs for two triangles per quad.
            pCoords[8 * j + 0] = x;
            pCoords[8 * j + 1] = y;
            pCoords[8 * j + 2] = x + w;
            pCoords[8 * j + 3] = y;
            pCoords[8 * j + 4] = x;
            pCoords[8 * j + 5] = y + h;
            pCoords[8 * j + 6] = x + w;
            pCoords[8 * j + 7] = y + h;

            // set the texture coordinates
            // the font character grid has 10 glyphs per row
            // so find the gridX and gridY and multiply that by fTexCoordWidth in XY to get the s,t texture coordinates
            // offset texture coordinates by a texel
            x = c % 10 * fTexCoordWidth + 1.0f / texdim;
            // With 25-texel tiles in a 256 texture a tile spans about 0.0977; 'A' (c = 33) is
            // column 3, row 3, giving s = 3 * 0.0977 + 1/256 ≈ 0.297 and t ≈ 0.293.
            y = c / 10 * fTexCoordWidth;
            // Metric widths and heights are in tile units, so the same values scale by the tile
            // fraction here and by scale for screen size.
            w = metrics[c * 6 + 2] * fTexCoordWidth;
            h = metrics[c * 6 + 3] * fTexCoordWidth;

            pTexCoords[8 * j + 0] = x;
            pTexCoords[8 * j + 1] = y;
            pTexCoords[8 * j + 2] = x + w;
            pTexCoords[8 * j + 3] = y;
            pTexCoords[8 * j + 4] = x;
            pTexCoords[8 * j + 5] = y + h;
            pTexCoords[8 * j + 6] = x + w;
            pTexCoords[8 * j + 7] = y + h;

            // The pen moves by the advance, not the glyph width, which keeps inter-character
            // spacing and lets a glyph with a negative origin overhang.
            x0 += metrics[c * 6 + 4] * scale;
            y0 += metrics[c * 6 + 5] * scale;

            j++;
        }

        // Total width is the summed advance, so a trailing glyph's overhang beyond its advance is
        // not counted.
        fTotalWidth[0] = x0 - startX;

        // Returns the number of quads written.
        return (num_valids);
    }

	
	// texture font metrics
    static int font_texture_dimension = 256; // width and height (in texels) of the font texture
    /**
     * Ten tiles of 25 texels fill 250 of the 256 texels in each row and column.
     */
    static int font_texture_tilesize = 25; // width and height (in texels) of each glyph in the font grid
	
    // font metrics for the font texture
    static float[] font_texture_metrics = {
            // -- [font X origin] [font Y origin] [font width] [font height] [cursor X advance] [cursor Y advance]
 /* 0 */  0.00f, 0.00f, 0.00f, 0.00f, 0.36f, 0.00f,
 /* 1 */  0.16f,-0.72f, 0.16f, 0.72f, 0.44f, 0.00f,
 /* 2 */  0.08f,-0.72f, 0.32f, 0.28f, 0.52f, 0.00f,
 /* 3 */  0.08f,-0.72f, 0.72f, 0.72f, 0.84f, 0.00f,
 /* 4 */  0.08f,-0.76f, 0.56f, 0.92f, 0.68f, 0.00f,
 /* 5 */  0.04f,-0.72f, 0.92f, 0.72f, 1.00f, 0.00f,
 /* 6 */  0.04f,-0.72f, 0.76f, 0.72f, 0.88f, 0.00f,
 /* 7 */  0.08f,-0.72f, 0.12f, 0.28f, 0.32f, 0.00f,
 /* 8 */  0.08f,-0.76f, 0.28f, 0.88f, 0.44f, 0.00f,
 /* 9 */  0.08f,-0.76f, 0.28f, 0.88f, 0.44f, 0.00f,
 /* A */  0.04f,-0.72f, 0.48f, 0.48f, 0.52f, 0.00f,
 /* B */  0.12f,-0.60f, 0.60f, 0.60f, 0.84f, 0.00f,
 /* C */  0.08f,-0.20f, 0.20f, 0.32f, 0.40f, 0.00f,
 /* D */  0.04f,-0.36f, 0.32f, 0.16f, 0.40f, 0.00f,
 /* E */  0.12f,-0.20f, 0.16f, 0.20f, 0.40f, 0.00f,
 /* F */  0.00f,-0.72f, 0.36f, 0.84f, 0.36f, 0.00f,
 /* 0 */  0.04f,-0.72f, 0.60f, 0.72f, 0.68f, 0.00f,
 /* 1 */  0.12f,-0.72f, 0.48f, 0.72f, 0.68f, 0.00f,
 /* 2 */  0.08f,-0.72f, 0.52f, 0.72f, 0.68f, 0.00f,
 /* 3 */  0.08f,-0.72f, 0.56f, 0.72f, 0.68f, 0.00f,
 /* 4 */  0.04f,-0.72f, 0.64f, 0.72f, 0.68f, 0.00f,
 /* 5 */  0.08f,-0.72f, 0.56f, 0.72f, 0.68f, 0.00f,
 /* 6 */  0.04f,-0.72f, 0.60f, 0.72f, 0.68f, 0.00f,
 /* 7 */  0.08f,-0.72f, 0.56f, 0.72f, 0.68f, 0.00f,
 /* 8 */  0.04f,-0.72f, 0.60f, 0.72f, 0.68f, 0.00f,
 /* 9 */  0.04f,-0.72f, 0.60f, 0.72f, 0.68f, 0.00f,
 /* : */  0.12f,-0.56f, 0.16f, 0.56f, 0.40f, 0.00f,
 /* ; */  0.08f,-0.56f, 0.20f, 0.68f, 0.40f, 0.00f,
 /* < */  0.12f,-0.60f, 0.64f, 0.56f, 0.84f, 0.00f,
 /* = */  0.12f,-0.52f, 0.64f, 0.36f, 0.84f, 0.00f,
 /* > */  0.12f,-0.60f, 0.64f, 0.56f, 0.84f, 0.00f,
 /* ? */  0.04f,-0.72f, 0.44f, 0.72f, 0.60f, 0.00f,
 /* @ */  0.08f,-0.72f, 0.88f, 0.88f, 1.00f, 0.00f,
 /* A */  0.00f,-0.72f, 0.76f, 0.72f, 0.76f, 0.00f,
 /* B */  0.08f,-0.72f, 0.60f, 0.72f, 0.76f, 0.00f,
 /* C */  0.04f,-0.72f, 0.64f, 0.72f, 0.72f, 0.00f,
 /* D */  0.08f,-0.72f, 0.68f, 0.72f, 0.84f, 0.00f,
 /* E */  0.08f,-0.72f, 0.52f, 0.72f, 0.68f, 0.00f,
 /* F */  0.08f,-0.72f, 0.52f, 0.72f, 0.68f, 0.00f,
 /* G */  0.04f,-0.72f, 0.68f, 0.72f, 0.84f, 0.00f,
 /* H */  0.08f,-0.72f, 0.64f, 0.72f, 0.84f, 0.00f,
 /* I */  0.08f,-0.72f, 0.16f, 0.72f, 0.36f, 0.00f,
 /* J */ -0.08f,-0.72f, 0.32f, 0.92f, 0.36f, 0.00f,
 /* K */  0.08f,-0.72f, 0.72f, 0.72f, 0.76f, 0.00f,
 /* L */  0.08f,-0.72f, 0.52f, 0.72f, 0.64f, 0.00f,
 /* M */  0.08f,-0.72f, 0.80f, 0.72f, 1.00f, 0.00f,
 /* N */  0.08f,-0.72f, 0.64f, 0.72f, 0.84f, 0.00f,
 /* O */  0.04f,-0.72f, 0.76f, 0.72f, 0.84f, 0.00f,
 /* P */  0.08f,-0.72f, 0.60f, 0.72f, 0.72f, 0.00f,
 /* Q */  0.04f,-0.72f, 0.76f, 0.88f, 0.84f, 0.00f,
 /* R */  0.08f,-0.72f, 0.64f, 0.72f, 0.76f, 0.00f,
 /* S */  0.08f,-0.72f, 0.56f, 0.72f, 0.72f, 0.00f,
 /* T */  0.00f,-0.72f, 0.64f, 0.72f, 0.68f, 0.00f,
 /* U */  0.08f,-0.72f, 0.64f, 0.72f, 0.80f, 0.00f,
 /* V */  0.00f,-0.72f, 0.76f, 0.72f, 0.76f, 0.00f,
 /* W */  0.04f,-0.72f, 1.04f, 0.72f, 1.12f, 0.00f,
 /* X */  0.00f,-0.72f, 0.72f, 0.72f, 0.76f, 0.00f,
 /* Y */  0.00f,-0.72f, 0.72f, 0.72f, 0.72f, 0.00f,
 /* Z */  0.04f,-0.72f, 0.64f, 0.72f, 0.72f, 0.00f,
 /* [ */  0.08f,-0.76f, 0.28f, 0.88f, 0.44f, 0.00f,
 /* \ */  0.00f,-0.72f, 0.36f, 0.84f, 0.36f, 0.00f,
 /* ] */  0.08f,-0.76f, 0.28f, 0.88f, 0.44f, 0.00f,
 /* ^ */  0.12f,-0.72f, 0.64f, 0.28f, 0.84f, 0.00f,
 /* _ */  0.00f, 0.16f, 0.52f, 0.08f, 0.52f, 0.00f,
 /* ` */  0.04f,-0.80f, 0.28f, 0.20f, 0.52f, 0.00f,
 /* a */  0.04f,-0.56f, 0.56f, 0.56f, 0.68f, 0.00f,
 /* b */  0.08f,-0.76f, 0.60f, 0.76f, 0.72f, 0.00f,
 /* c */  0.04f,-0.56f, 0.48f, 0.56f, 0.60f, 0.00f,
 /* d */  0.04f,-0.76f, 0.60f, 0.76f, 0.72f, 0.00f,
 /* e */  0.04f,-0.56f, 0.60f, 0.56f, 0.68f, 0.00f,
 /* f */  0.04f,-0.76f, 0.40f, 0.76f, 0.44f, 0.00f,
 /* g */  0.04f,-0.56f, 0.60f, 0.76f, 0.72f, 0.00f,
 /* h */  0.08f,-0.76f, 0.56f, 0.76f, 0.72f, 0.00f,
 /* i */  0.08f,-0.76f, 0.16f, 0.76f, 0.36f, 0.00f,
 /* j */ -0.04f,-0.76f, 0.28f, 0.96f, 0.36f, 0.00f,
 /* k */  0.08f,-0.76f, 0.60f, 0.76f, 0.68f, 0.00f,
 /* l */  0.08f,-0.76f, 0.16f, 0.76f, 0.36f, 0.00f,
 /* m */  0.08f,-0.56f, 0.88f, 0.56f, 1.04f, 0.00f,
 /* n */  0.08f,-0.56f, 0.56f, 0.56f, 0.72f, 0.00f,
 /* o */  0.04f,-0.56f, 0.60f, 0.56f, 0.68f, 0.00f,
 /* p */  0.08f,-0.56f, 0.60f, 0.76f, 0.72f, 0.00f,
 /* q */  0.04f,-0.56f, 0.60f, 0.76f, 0.72f, 0.00f,
 /* r */  0.08f,-0.56f, 0.40f, 0.56f, 0.48f, 0.00f,
 /* s */  0.04f,-0.56f, 0.48f, 0.56f, 0.60f, 0.00f,
 /* t */  0.00f,-0.72f, 0.44f, 0.72f, 0.48f, 0.00f,
 /* u */  0.08f,-0.56f, 0.56f, 0.56f, 0.72f, 0.00f,
 /* v */  0.00f,-0.56f, 0.64f, 0.56f, 0.64f, 0.00f,
 /* w */  0.04f,-0.56f, 0.84f, 0.56f, 0.92f, 0.00f,
 /* x */  0.00f,-0.56f, 0.60f, 0.56f, 0.64f, 0.00f,
 /* y */  0.00f,-0.56f, 0.64f, 0.76f, 0.64f, 0.00f,
 /* z */  0.04f,-0.56f, 0.48f, 0.56f, 0.60f, 0.00f,
 /* { */  0.12f,-0.76f, 0.48f, 0.92f, 0.72f, 0.00f,
 /* | */  0.12f,-0.76f, 0.12f, 1.00f, 0.36f, 0.00f,
 /* } */  0.12f,-0.76f, 0.48f, 0.92f, 0.72f, 0.00f,
 /* ~ */  0.12f,-0.44f, 0.64f, 0.24f, 0.84f, 0.00f,
 /* DEL */ 0.04f,-0.72f, 0.52f, 0.88f, 0.60f, 0.00f
    };
	
}
