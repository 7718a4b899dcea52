// Stand-in for AndroidPdfViewer's PDFView: load() reads the file; a PDF shows as a plain box
// "PDF: <file name>, N pages" (N = count of "/Type /Page" objects); a missing or non-PDF file
// is reported to the OnPageErrorListener as page 0.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnPageErrorListener onPageErrorListener;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * These four ignore their argument and return the builder, whereas the library applies the
         * start page, annotation rendering, scroll handle and page spacing.
         */
        public Configurator defaultPage(int page) { return this; }

        public Configurator enableAnnotationRendering(boolean enable) { return this; }

        public Configurator scrollHandle(DefaultScrollHandle handle) { return this; }

        public Configurator spacing(int dp) { return this; }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageErrorListener = listener;
            return this;
        }

        public void load() {
            pageCount = 0;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
                if (!text.startsWith("%PDF")) throw new IOException("Not a PDF file: " + file);
                Matcher m = PAGE.matcher(text);
                while (m.find()) pageCount++;
                setText("PDF: " + file.getName() + ", " + pageCount + " pages");
            } catch (IOException e) {
                setText("PDF: " + file.getName() + " cannot be read");
                if (onPageErrorListener != null) onPageErrorListener.onPageError(0, e);
            }
        }
    }
}
