/*
 * Builds 11-byte identifiers from a timestamp in seconds, a machine value and a shared counter,
 * and renders them as 22 lowercase hex digits. The static block computes the machine value once,
 * when the class loads. Each new instance then captures the current second, that machine value and
 * the next counter value in its final fields. toByteArray packs these fields big-endian, and
 * toHexString formats those bytes. compareTo orders ids by time, then machine, then counter,
 * reading each as unsigned.
 */
package com.telviRel.objectid;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generator of globally unique identifiers, similar to the MongoDB ObjectId.
 */
public class ObjectId implements Comparable<ObjectId>, Serializable {
    private static final long    serialVersionUID             = 774274646435290388L;
    @SuppressWarnings ("boxing")
    private final int            m_time                       = (int) (System
                                                                     .currentTimeMillis() / 1000);
    private final int            m_machine                    = m_genmachine;
    /**
     * getAndIncrement gives each instance its own counter value, even across threads, until the
     * counter wraps after 2^32 ids.
     */
    private final int            m_inc                        = m_nextInc
                                                                      .getAndIncrement();
    @SuppressWarnings ("unused")
    private boolean              m_new                        = true;
    private static final int     m_genmachine;
    /**
     * Starts at a random value, so separate runs do not begin their counters at the same point.
     */
    private static AtomicInteger m_nextInc                    = new AtomicInteger(
                                                                      new Random()
                                                                              .nextInt());

    /**
     * @return new ObjectId as HexString.
     */
    public static String id() {
        return get().toHexString();
    }

    /**
     * Check whether <code>str</code> is a valid HexString presentation of the ObjectId.
     * 
     * @param str
     *            the string to check
     * @return true only if the <code>str</code> is a valid HexString presentation.<br/>
     *         false otherwise.
     */
    public static boolean isValid(final String str) {
        if (null == str) {
            return false;
        }
        final int t_len = str.length();
        // 22 is 11 bytes at two hex digits each. Both upper and lower case digits are accepted
        // below.
        if (22 != t_len) {
            return false;
        }
        for (int t_i = 0; t_i < t_len; t_i++) {
            final char t_char = str.charAt(t_i);
            if (!(t_char >= '0' && t_char <= '9' || t_char >= 'a' && t_char <= 'f' || t_char >= 'A'
                    && t_char <= 'F')) {
                return false;
            }
        }
        return true;
    }

    // Machine identifier built from the network interfaces, the process name and the class loader.
    static {
        try {
            int machinePiece;
            try {
                final StringBuilder sb = new StringBuilder();
                final Enumeration<NetworkInterface> e = NetworkInterface
                        .getNetworkInterfaces();
                while (e.hasMoreElements()) {
                    final NetworkInterface ni = e.nextElement();
                    sb.append(ni.toString());
                }
                // Shifting left by 16 keeps the low 16 bits of the interface hash in the upper
                // half of the int. The lower half is left free for the process piece.
                machinePiece = sb.toString().hashCode() << 16;
            } catch (final Throwable e) {
                e.printStackTrace();

                // if we cannot get the network piece, just use a random number
                machinePiece = new Random().nextInt() << 16;
            }

            // This random default is kept only if reading the runtime name throws.
            int processId = new Random().nextInt();
            try {

                processId = ManagementFactory.getRuntimeMXBean().getName()
                        .hashCode();
            } catch (final Throwable t) {
            }
            final ClassLoader loader = ObjectId.class.getClassLoader();
            // The class loader's identity hash separates copies of this class loaded by different
            // loaders in the same process.
            final int loaderId = loader != null ? System.identityHashCode(loader) : 0;
            final int processPiece = (new StringBuilder().append(Integer
                    .toHexString(processId)).append(Integer
                    .toHexString(loaderId))).toString().hashCode() & 0xffff;

            m_genmachine = machinePiece | processPiece;
        } catch (final Exception e) {
            // Any exception that gets here is rethrown unchecked, so class initialization fails
            // instead of leaving m_genmachine unset.
            throw new RuntimeException(e);
        }
    }

    public static ObjectId get() {
        return new ObjectId();
    }

    /**
     * @return the current value for static m_nextInc counter.
     */
    public static int getCurrentCounter() {
        return m_nextInc.get();
    }

    // 11 bytes: 4 of time, 3 of machine, 4 of counter.
    public byte[] toByteArray() {
        final byte[] t_bArray = new byte[11];
        final ByteBuffer t_btBuf = ByteBuffer.wrap(t_bArray);
        t_btBuf.putInt(m_time);
        // Only bits 16 to 23 of m_machine are written here, and putChar adds the low 16 bits. The
        // top byte of m_machine is not stored.
        t_btBuf.put((byte) (m_machine >> 16));
        t_btBuf.putChar((char) m_machine);
        t_btBuf.putInt(m_inc);

        return t_bArray;
    }

    public String toHexString() {
        final StringBuilder t_sb = new StringBuilder();
        final byte[] t_btArr = toByteArray();
        for (final byte t_b : t_btArr) {
            // Masking with 0xff turns the byte into 0 to 255, so each byte gives exactly two
            // digits. For example, byte -1 becomes 255, which prints as "ff".
            t_sb.append(String.format("%02x", t_b & 0xff));
        }
        return t_sb.toString();
    }

    public int getTimestamp() {
        return m_time;
    }

    public Date getDate() {
        // Multiplying by 1000L is done in long arithmetic, so the product does not overflow int
        // before it becomes milliseconds.
        return new Date(m_time * 1000L);
    }

    @Override
    public int compareTo(final ObjectId o) {
        if (null == o) {
            // A null argument sorts after this id instead of raising an exception.
            return -1;
        }
        int t_x = compareUnsigned(m_time, o.m_time);
        if (0 != t_x) {
            return t_x;
        }
        t_x = compareUnsigned(m_machine, o.m_machine);
        if (0 != t_x) {
            return t_x;
        }
        return compareUnsigned(m_inc, o.m_inc);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        final ObjectId t_that = (ObjectId) obj;
        return Objects.equal(serialVersionUID, t_that.serialVersionUID)
                && Objects.equal(m_time, t_that.m_time)
                && Objects.equal(m_machine, t_that.m_machine)
                && Objects.equal(m_inc, t_that.m_inc)
                && Objects.equal(m_new, t_that.m_new)
                && Objects.equal(m_nextInc, m_nextInc)
                && Objects.equal(m_genmachine, m_genmachine);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(serialVersionUID, m_time, m_machine, m_inc, m_new,
                m_nextInc, m_genmachine);
    }

    // Compares as unsigned 32-bit values, since the counter wraps past Integer.MAX_VALUE.
    private int compareUnsigned(final int i, final int j) {
        // Masking with 0xFFFFffffL reads the bits as unsigned. For example, i = -1 gives
        // 4294967295, and with j = 0 the difference is above Integer.MAX_VALUE, so the result is
        // clamped to MAX_VALUE and -1 ranks after 0.
        final long t_iL = i & 0xFFFFffffL;

        final long t_jL = j & 0xFFFFffffL;

        // clamp the difference to the int range
        final long t_diff = t_iL - t_jL;

        if (t_diff < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        if (t_diff > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) t_diff;
    }

}
