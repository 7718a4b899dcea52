package com.selvilio.todaysracing.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.ui.PdfChartActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Downloads a PDF chart into the cache directory and shows it in PdfChartActivity. Parameters are
 * either the chart's URL (race of the day) or a results race: track id, year, month, day, race
 * number, day/evening and country.
 */
public class GetResultsChartAsyncTask extends GetAsyncTask<File> {

    private static final String CHART_FILE = "chart.pdf";

    public GetResultsChartAsyncTask(Context context, boolean showProgressDialog) {
        super(context, "GetResultsChartAsyncTask", showProgressDialog);
    }

    @Override
    protected File runBackgroundTask(Object... params) throws Exception {
        byte[] pdf;
        if (params.length == 1) {
            pdf = getDelegate().getRaceOfTheDayChart((String) params[0]);
        } else {
            pdf = getDelegate().getResultsChart((String) params[0], (Integer) params[1], (Integer) params[2],
                    (Integer) params[3], (Integer) params[4], (String) params[5], (String) params[6]);
        }
        File file = new File(getContext().getCacheDir(), CHART_FILE);
        FileUtils.writeByteArrayToFile(file, pdf);
        return file;
    }

    @Override
    protected void postExecuteSuccess(File file) {
        Intent intent = new Intent(getContext(), PdfChartActivity.class);
        intent.putExtra(PdfChartActivity.PDF_URI, file.getAbsolutePath());
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    @Override
    protected void postExecuteFail(Exception ex) {
        super.postExecuteFail(ex);
        Toast.makeText(getContext(), R.string.message_chart_not_available, Toast.LENGTH_LONG).show();
    }
}
