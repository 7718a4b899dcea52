package com.selvilio.todaysracing.service;

import com.selvilio.todaysracing.BackendServer;
import com.selvilio.todaysracing.domain.LoginResult;
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.domain.Track;
import com.selvilio.todaysracing.exception.HttpException;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Delegate as the app calls it, through the keystore and the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class DelegateTest {

    private Delegate delegate;
    private Calendar today;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        delegate = new Delegate(RuntimeEnvironment.getApplication());
        today = Calendar.getInstance();
    }

    private int y() { return today.get(Calendar.YEAR); }
    private int m() { return today.get(Calendar.MONTH) + 1; }
    private int d() { return today.get(Calendar.DAY_OF_MONTH); }

    @Test
    public void entriesOfTodayListTracksAndOneRaceWithItsStarters() throws Exception {
        JSONArray tracks = delegate.getEntriesTracks(y(), m(), d());
        boolean found = false;
        for (int i = 0; i < tracks.length(); i++) {
            found |= "HDP".equals(new Track(tracks.getJSONObject(i)).getIdentity());
        }
        assertTrue(found);
        Race race = new Race(delegate.getEntriesRace("HDP", "USA", y(), m(), d(), "D", 5), "entry", true);
        assertEquals(5, race.getNumber());
        assertEquals(10, race.getStarters().size());
    }

    @Test
    public void unknownDateAnswersAnEmptyList() throws Exception {
        assertEquals(0, delegate.getEntriesTracks(1999, 1, 1).length());
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        LoginResult bad = delegate.authenticateLogin("racer", "wrong");
        assertFalse(bad.isValid());
        LoginResult good = delegate.authenticateLogin("racer", "Gallop#2024");
        assertTrue(good.isValid());
        assertFalse(good.getToken().isEmpty());
    }

    @Test
    public void resultsChartIsAPdf() throws Exception {
        byte[] pdf = delegate.getResultsChart("HDP", y(), m(), d(), 1, "D", "USA");
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void aStatusOtherThan200ThrowsHttpException() throws Exception {
        try {
            delegate.getResultsChart("HDP", 1999, 1, 1, 1, "D", "USA");
            fail();
        } catch (HttpException expected) {
        }
    }
}
