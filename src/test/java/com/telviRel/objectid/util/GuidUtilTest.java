/*
 * Tests GuidUtil: get() must return distinct valid ids from a pool that refills in batches, and
 * getNew must map an old id to the same new one each time and reject bad input.
 */
package com.telviRel.objectid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.telviRel.objectid.ObjectId;

public class GuidUtilTest {

    @Test
    public void poolHandsOutDistinctIdsAndRefills150At50Left() {
        final Set<String> t_seen = new HashSet<String>();
        final List<Integer> t_refills = new ArrayList<Integer>();
        for (int t_i = 0; t_i < 250; t_i++) {
            // A refill shows up as the ObjectId counter jumping during one get(), and each jump
            // must be exactly 150.
            final int t_before = ObjectId.getCurrentCounter();
            final String t_id = GuidUtil.get();
            final int t_made = ObjectId.getCurrentCounter() - t_before;
            if (0 != t_made) {
                assertEquals(150, t_made);
                t_refills.add(t_i);
            }
            assertTrue(ObjectId.isValid(t_id));
            assertTrue(t_seen.add(t_id));
        }
        assertTrue(t_refills.size() >= 2);
        for (int t_i = 1; t_i < t_refills.size(); t_i++) {
            // Consecutive refills must be exactly 100 calls apart.
            assertEquals(100, t_refills.get(t_i) - t_refills.get(t_i - 1));
        }
    }

    @Test
    public void getNewDerivesTheSameNewIdFromTheSameOld() {
        final String t_old = ObjectId.id();
        final String t_new = GuidUtil.getNew(t_old);
        assertTrue(t_new.matches("[0-9a-f]{22}"));
        assertNotEquals(t_old, t_new);
        // The same old id must always derive the same new id.
        assertEquals(t_new, GuidUtil.getNew(t_old));
    }

    @Test
    public void getNewRejectsEmptyOddNonHexAndLongInput() {
        // Null and empty input return null instead of throwing.
        assertNull(GuidUtil.getNew(null));
        assertNull(GuidUtil.getNew(""));
        final String t_old = ObjectId.id();
        // The cases are 21 digits, a non-hex prefix and 24 digits. fail() throws an
        // AssertionError, which is not a RuntimeException, so the catch does not hide a missing
        // exception.
        for (final String t_bad : new String[] { t_old.substring(1), "zz" + t_old.substring(2),
                t_old + "00" }) {
            try {
                GuidUtil.getNew(t_bad);
                fail("no exception for " + t_bad);
            } catch (final RuntimeException e) {
                // expected
            }
        }
    }
}
