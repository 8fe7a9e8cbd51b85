/*
 * Checks AttemptCounter as a pager: tryAdvance returns false and counts one more attempt for a
 * page of limit items, and returns true and sets exhausted for a shorter page. The state survives
 * a Bundle parcel round trip, and reset starts the count over.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttemptCounterTest {

    /** A list asks for the next page while pages come full; a short or empty page ends it, also after a restore. */
    @Test
    public void fullPagesAdvanceAShortPageEndsTheListAndARestoreKeepsThat() {
        AttemptCounter pages = new AttemptCounter(20);
        // A page of 20 with limit 20 is full, so attempts goes from 1 to 2.
        assertFalse(pages.tryAdvance(new ArrayList<>(Collections.nCopies(20, "r"))));
        assertEquals(2, pages.attempts);
        assertTrue(pages.hasRetried());
        assertFalse(pages.tryAdvance(new ArrayList<>(Collections.nCopies(20, "r"))));
        assertEquals(3, pages.attempts);
        // 15 of 20 is a short page: tryAdvance returns true, exhausted is set and attempts does
        // not increase.
        assertTrue(pages.tryAdvance(new ArrayList<>(Collections.nCopies(15, "r"))));
        assertTrue(pages.exhausted);
        assertEquals(3, pages.attempts);

        Bundle state = new Bundle();
        state.putParcelable("pagesCounter", pages);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writes the Bundle to a Parcel and reads it back, as a saved state restore would.
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Needed so the Bundle can find the AttemptCounter class when it unparcels the entry.
        restored.setClassLoader(AttemptCounter.class.getClassLoader());
        AttemptCounter again = restored.getParcelable("pagesCounter");
        parcel.recycle();
        assertEquals(3, again.attempts);
        assertEquals(20, again.limit);
        assertTrue(again.exhausted);

        again.reset();
        assertEquals(1, again.attempts);
        assertFalse(again.hasRetried());
        // After reset, an empty page ends the list at once.
        assertTrue(again.tryAdvance(new ArrayList<>()));

        // without a page size any non-empty page counts as full
        AttemptCounter open = new AttemptCounter();
        assertFalse(open.tryAdvance(new ArrayList<>(Collections.singletonList("r"))));
        assertTrue(open.tryAdvance(new ArrayList<>()));
    }
}
