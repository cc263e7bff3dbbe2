// Stand-in for a PDF viewer's page render settings (PdfViewPager): page size in pixels, render
// quality, off-screen page count and bitmap config.
package es.voghdev.pdfviewpager.library.util;

import android.graphics.Bitmap;

public class PdfRendererParams {
    private int width;
    private int height;
    private float renderQuality = 1f;
    private int offScreenSize = 1;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public void setRenderQuality(float renderQuality) { this.renderQuality = renderQuality; }
    public void setOffScreenSize(int offScreenSize) { this.offScreenSize = offScreenSize; }
    public Bitmap.Config getConfig() { return config; }
}
