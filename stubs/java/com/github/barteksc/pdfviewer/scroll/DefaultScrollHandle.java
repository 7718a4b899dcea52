// Stand-in for AndroidPdfViewer's DefaultScrollHandle: accepted by PDFView.Configurator, does nothing.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {}
}
