/*
 * Gives PdfRenderer a working shadow that parses the file itself. The constructor reads every byte
 * and finds each page object, with its MediaBox width and height and the text shown by the page's
 * content stream. It keeps these in sizes and texts, which share indexes. openPage builds a real
 * PdfRenderer.Page, which the nested DevicePage shadow binds to this renderer through
 * Shadow.extract. The page then reads its size and lines from those lists by index.
 */
package com.velbevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's PDF renderer (Robolectric has none): the pages of a plain PDF file, each with its
 * MediaBox size, drawn white with the page's text strings in lines. Registered in
 * robolectric.properties, with its page below.
 */
@Implements(PdfRenderer.class)
public class DevicePdfRenderer {
    @RealObject
    private PdfRenderer real;
    final List<int[]> sizes = new ArrayList<>();
    final List<List<String>> texts = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // ISO-8859-1 maps every byte to exactly one char, so the binary parts of the file survive
        // and the regular expressions can run over the whole text.
        String pdf = bytes.toString(StandardCharsets.ISO_8859_1.name());
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF file");
        }
        // Page\b leaves out /Pages objects. The third and fourth MediaBox numbers are taken as
        // width and height, so "[0 0 612 792]" gives 612×792, and fractional sizes are cut down to
        // int.
        Matcher page = Pattern.compile("/Type\\s*/Page\\b.*?/MediaBox\\s*\\[\\s*[-\\d.]+\\s+[-\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)\\s*\\]", Pattern.DOTALL).matcher(pdf);
        Matcher stream = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL).matcher(pdf);
        while (page.find()) {
            sizes.add(new int[] {(int) Double.parseDouble(page.group(1)), (int) Double.parseDouble(page.group(2))});
            List<String> lines = new ArrayList<>();
            // The nth page takes the nth content stream in file order; a page without one gets no
            // lines.
            if (stream.find()) {
                // Each "(text) Tj" string becomes one line, so "(Hello) Tj" adds Hello.
                Matcher text = Pattern.compile("\\((.*?)\\)\\s*Tj").matcher(stream.group(1));
                while (text.find()) {
                    lines.add(text.group(1));
                }
            }
            texts.add(lines);
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The real Page constructor is intercepted by DevicePage below, which keeps the renderer
        // and the index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    /** A page of the renderer above. */
    @Implements(PdfRenderer.Page.class)
    public static class DevicePage {
        private DevicePdfRenderer document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.document = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return document.sizes.get(index)[0];
        }

        @Implementation
        protected int getHeight() {
            return document.sizes.get(index)[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            Canvas canvas = new Canvas(destination);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            float scale = destination.getHeight() / (float) getHeight();
            paint.setTextSize(14 * scale);
            float y = 30 * scale;
            for (String line : document.texts.get(index)) {
                canvas.drawText(line, 20 * scale, y, paint);
                y += 24 * scale;
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
