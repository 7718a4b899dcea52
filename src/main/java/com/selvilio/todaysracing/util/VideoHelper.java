package com.selvilio.todaysracing.util;

import android.util.Log;

import com.selvilio.todaysracing.exception.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.io.IOUtils;

/**
 * Static helper class used to measure the user's network connection speed.
 * Note: These services run synchronously and must not be called from the main thread.
 */
public class VideoHelper {
    private static final String TAG = VideoHelper.class.getSimpleName();

    /**
     * 59917 × 8 / 1024 ≈ 468, the kilobit figure in the return below; the two must change
     * together.
     */
    private static final int IMAGE_SIZE = 59917;
    private static final String IMAGE_URL = "http://media-stream.example/mobile/speedtest.jpg?r=%d";
    private static final int NUMBER_OF_RUNS = 3;

    private static final Random RANDOM = new Random();

    private VideoHelper() {}

    /**
     * Returns the average download speed (in kbps) for a number of runs.
     * @return Average connection speed.
     * @throws IOException If there was an issue with the connection.
     * @throws HttpException If an issue occurs during the http transaction.
     */
    public static double getConnectionSpeed() throws IOException, HttpException {
        long totalRunTime = 0;
        long startTimestamp, endTimestamp, elapsedTime;
        HttpURLConnection urlConnection;
        // Each run opens a fresh connection. The elapsed time covers the request and the image
        // download between the two timestamps, so the response-code check after endTimestamp is
        // not counted.
        for (int run = 0; run < NUMBER_OF_RUNS; run++) {
            //Get before timestamp
            startTimestamp = System.currentTimeMillis();
            //Perform the operation
            // the random (r) parameter varies the url on each run
            urlConnection = (HttpURLConnection) new URL(String.format(Locale.US, IMAGE_URL, RANDOM.nextInt(10000))).openConnection();
            urlConnection.setRequestMethod("GET");
            try (InputStream image = urlConnection.getInputStream()) {
                IOUtils.consume(image);
            }
            //Get after timestamp
            endTimestamp = System.currentTimeMillis();
            // Any non-200 status aborts all remaining runs and no average is returned.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                throw new HttpException("Server did not return a status of 200");
            }
            urlConnection.disconnect();
            //Compute elapsed time in ms
            elapsedTime = endTimestamp - startTimestamp;
            Log.v(TAG, String.format("Run #%d took %dms", run+1, elapsedTime));
            totalRunTime += elapsedTime;
        }
        // Total milliseconds become the average seconds per run. For example, 1500 ms over 3 runs
        // is 0.5 s, giving 468 / 0.5 = 936 kbps. A total of 0 ms yields Infinity.
        double averageRunTime = (double) totalRunTime / NUMBER_OF_RUNS / 1000;
        Log.v(TAG, String.format("%d runs completed with an average run time of %fs", NUMBER_OF_RUNS, averageRunTime));
        // image size in kilobits
        return 468.0 / averageRunTime;
    }

}
