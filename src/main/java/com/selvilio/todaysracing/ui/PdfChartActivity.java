/*
 * Shows a PDF file in a PDFView, taking its file path from the intent extra named by PDF_URI.
 * onCreate sets the title fonts, loads the file only if it exists, and wires the back button to
 * finish the activity. Pages that fail to render are reported to onPageError, which logs the page
 * number.
 */
package com.selvilio.todaysracing.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.adsanalytics.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PdfChartActivity extends BaseActivity implements OnPageErrorListener {
	
	/**
	 * Extra key whose value is used as a file system path, since it goes straight into new File.
	 */
	public static final String PDF_URI = "pdf_uri";

    private static final String TAG = PdfChartActivity.class.getSimpleName();

	private PDFView mPDFView;
	private TextView titleTxt;
	private TextView txtSingleTitle;
	private TextView txtSubTitle;
	private ImageView navImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pdf_chart);
        
        titleTxt = (TextView) findViewById(R.id.tv_title);
        // The fonts come from the application object, so it must be a TodaysRacing instance or the
        // cast throws.
        titleTxt.setTypeface(((TodaysRacing) getApplicationContext()).getBoldTypeFace());
        txtSingleTitle = (TextView) findViewById(R.id.tv_single_title);
        txtSingleTitle.setTypeface(((TodaysRacing) getApplicationContext()).getBoldTypeFace());
        txtSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        txtSubTitle.setTypeface(((TodaysRacing) getApplicationContext()).getThinTypeFace());
        
        Bundle extras = getIntent().getExtras();
        File file = new File(extras.getString(PDF_URI));
		mPDFView = (PDFView)findViewById(R.id.pdfView);
	        
        // When nothing exists at the path, no document is loaded and the view stays empty.
        if (file != null && file.exists()) {
			Log.e(PDF_URI, file.getPath());
			// Opens on the first page (index 0), renders annotations, adds a scroll handle and a
			// spacing of 10 between pages; load starts the rendering.
			mPDFView.fromFile(file)
	          .defaultPage(0)
	          .enableAnnotationRendering(true)
	          .scrollHandle(new DefaultScrollHandle(this))
			  .spacing(10).onPageError(this).load();
        }
        
        findViewById(R.id.backbutton).setOnClickListener(
        	new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finishing the activity returns to whatever screen launched it.
					PdfChartActivity.this.finish();
				}
			}
        );
    }

	@Override
	public void onPageError(int page, Throwable t) {
		 // Logs which page failed to render.
		 Log.e(TAG, "Cannot load page " + page);
	}

	@Override
	public String getScreenName() {return "PDFChart";}
}
