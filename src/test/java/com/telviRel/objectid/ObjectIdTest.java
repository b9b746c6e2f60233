/*
 * Tests ObjectId as an 11-byte id with a 22-digit lowercase hex form, checking validation, the
 * seconds timestamp, ordering, hashing and serialization. Bytes 7 to 10 are read as the counter.
 * All tests share the static counter of ObjectId, and one test forces it to Integer.MAX_VALUE
 * through reflection.
 */
package com.telviRel.objectid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ObjectIdTest {

    @Test
    public void newIdsHaveElevenBytesAndTwentyTwoHexDigits() {
        final ObjectId t_id = ObjectId.get();
        final byte[] t_bytes = t_id.toByteArray();
        assertEquals(11, t_bytes.length);
        // ByteBuffer reads big-endian, so the first four bytes must hold the timestamp with its
        // high byte first.
        assertEquals(t_id.getTimestamp(), ByteBuffer.wrap(t_bytes).getInt(0));
        final StringBuilder t_sb = new StringBuilder();
        for (final byte t_b : t_bytes) {
            // Masking turns a negative byte such as -1 into 255, so it prints as ff instead of a
            // sign-extended value.
            t_sb.append(String.format("%02x", t_b & 0xff));
        }
        assertEquals(t_sb.toString(), t_id.toHexString());
        assertTrue(ObjectId.id().matches("[0-9a-f]{22}"));
        // Two ids made back to back must differ, even within the same second.
        assertNotEquals(ObjectId.id(), ObjectId.id());
    }

    @Test
    public void isValidAcceptsOwnIdsInEitherCaseOnly() {
        final String t_hex = ObjectId.id();
        assertTrue(ObjectId.isValid(t_hex));
        assertTrue(ObjectId.isValid(t_hex.toUpperCase()));
        assertFalse(ObjectId.isValid(null));
        // Adding two digits gives 24 and must fail, as must a leading 'g', which is not a hex
        // digit.
        assertFalse(ObjectId.isValid(t_hex + "00"));
        assertFalse(ObjectId.isValid("g" + t_hex.substring(1)));
    }

    @Test
    public void dateIsTheTimestampInSeconds() {
        final long t_now = System.currentTimeMillis() / 1000;
        final ObjectId t_id = ObjectId.get();
        // One second of slack covers the clock ticking between reading t_now and creating the id.
        assertTrue(Math.abs(t_id.getTimestamp() - t_now) <= 1);
        // The long literal keeps the multiplication in long arithmetic, so a large seconds value
        // cannot overflow int.
        assertEquals(t_id.getTimestamp() * 1000L, t_id.getDate().getTime());
    }

    @Test
    public void idsOrderHashAndSurviveSerialization() throws Exception {
        final ObjectId t_a = ObjectId.get();
        final ObjectId t_b = ObjectId.get();
        assertTrue(t_a.compareTo(t_b) < 0);
        assertTrue(t_b.compareTo(t_a) > 0);
        assertEquals(t_a, new TreeSet<ObjectId>(Arrays.asList(t_b, t_a)).first());

        final ByteArrayOutputStream t_out = new ByteArrayOutputStream();
        try (ObjectOutputStream t_oos = new ObjectOutputStream(t_out)) {
            t_oos.writeObject(t_a);
        }
        final ObjectId t_read = (ObjectId) new ObjectInputStream(new ByteArrayInputStream(
                t_out.toByteArray())).readObject();
        assertEquals(t_a, t_read);
        assertEquals(t_a.hashCode(), t_read.hashCode());
        assertTrue(new HashSet<ObjectId>(Arrays.asList(t_a, t_b)).contains(t_read));
    }

    @Test
    public void compareToPutsNullLastAndReadsTheCounterUnsigned() throws Exception {
        assertTrue(ObjectId.get().compareTo(null) < 0);

        final Field t_field = ObjectId.class.getDeclaredField("m_nextInc");
        t_field.setAccessible(true);
        ((AtomicInteger) t_field.get(null)).set(Integer.MAX_VALUE);
        final ObjectId t_before = ObjectId.get();
        final ObjectId t_after = ObjectId.get();
        assertEquals(Integer.MIN_VALUE, ByteBuffer.wrap(t_after.toByteArray()).getInt(7));
        // A signed comparison would put MIN_VALUE before MAX_VALUE, so this ordering holds only if
        // compareTo reads the counter as unsigned.
        assertTrue(t_before.compareTo(t_after) < 0);
        assertTrue(t_after.compareTo(t_before) > 0);
    }

    @Test
    public void currentCounterIsTheNextIdsCounter() {
        // This assumes no other id is made between reading the counter and calling get().
        final int t_next = ObjectId.getCurrentCounter();
        final ObjectId t_id = ObjectId.get();
        assertEquals(t_next, ByteBuffer.wrap(t_id.toByteArray()).getInt(7));
        assertEquals(t_next + 1, ObjectId.getCurrentCounter());
    }
}
