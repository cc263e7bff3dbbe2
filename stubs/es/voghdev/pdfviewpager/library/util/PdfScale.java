// Stand-in for a PDF viewer's zoom state (PdfViewPager): scale and zoom centre of a page.
package es.voghdev.pdfviewpager.library.util;

public class PdfScale {
    private float scale = 1f;
    private float centerX = 0f;
    private float centerY = 0f;

    public float getScale() { return scale; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
}
