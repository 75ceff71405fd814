/*
 * Checks ScosParameterCheck against expected values for pairs of type code (PTC) and format code
 * (PFC). sizeOfParameter gives a parameter's size in bits and throws IllegalStateException for
 * pairs it does not support. isParameterValid tells whether a value fits the range that the pair
 * allows.
 */
package alvolio.auxprocessors.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScosParameterCheckTest {

    @Test
    void sizesFollowThePtcAndPfc() {
        // For PTC 8 the size depends on the value, 8 bits per character, so "ABC" gives 24; the
        // other cases ignore the value and are passed null.
        assertEquals(1, ScosParameterCheck.sizeOfParameter(1, 0, null));
        assertEquals(8, ScosParameterCheck.sizeOfParameter(2, 8, null));
        assertEquals(9, ScosParameterCheck.sizeOfParameter(3, 5, null));
        assertEquals(24, ScosParameterCheck.sizeOfParameter(4, 13, null));
        assertEquals(32, ScosParameterCheck.sizeOfParameter(4, 14, null));
        assertEquals(48, ScosParameterCheck.sizeOfParameter(5, 4, null));
        assertEquals(64, ScosParameterCheck.sizeOfParameter(5, 2, null));
        assertEquals(24, ScosParameterCheck.sizeOfParameter(8, 0, "ABC"));
        // Each of these pairs must be rejected; "x" is passed so that a string value cannot be
        // what causes the failure.
        for (int[] unsupported : new int[][] {{0, 0}, {1, 1}, {2, 33}, {3, 15}, {5, 5}, {7, 0}, {9, 0}, {11, 0}}) {
            assertThrows(IllegalStateException.class,
                () -> ScosParameterCheck.sizeOfParameter(unsupported[0], unsupported[1], "x"));
        }
    }

    @Test
    void valuesAreValidWithinTheRangeOfTheirType() {
        // PTC 3 PFC 0 allows 0..15; PTC 2 PFC 32 allows up to 4294967295 but PFC 0 rejects even 0;
        // PTC 4 PFC 1 allows -16 but not 16.
        assertTrue(ScosParameterCheck.isParameterValid(3, 0, 15L));
        assertFalse(ScosParameterCheck.isParameterValid(3, 0, 16L));
        assertFalse(ScosParameterCheck.isParameterValid(3, 14, -1));
        assertTrue(ScosParameterCheck.isParameterValid(2, 32, 4294967295L));
        assertFalse(ScosParameterCheck.isParameterValid(2, 0, 0L));
        assertTrue(ScosParameterCheck.isParameterValid(4, 1, -16));
        assertFalse(ScosParameterCheck.isParameterValid(4, 1, 16));
        assertTrue(ScosParameterCheck.isParameterValid(4, 14, Integer.MIN_VALUE));
        assertFalse(ScosParameterCheck.isParameterValid(1, 0, 1L));
        // PTC 0 accepts any value, even Long.MAX_VALUE.
        assertTrue(ScosParameterCheck.isParameterValid(0, 99, Long.MAX_VALUE));

        // PFC 1 accepts -3.4e38, PFC 4 rejects 1e39 and PFC 3 rejects 1e-46, while PFC 2 accepts
        // 1e39 but rejects NaN; PFC 5 is not accepted.
        assertTrue(ScosParameterCheck.isParameterValid(5, 1, -3.4e38));
        assertFalse(ScosParameterCheck.isParameterValid(5, 4, 1e39));
        assertFalse(ScosParameterCheck.isParameterValid(5, 3, 1e-46));
        assertTrue(ScosParameterCheck.isParameterValid(5, 1, 0.0));
        assertTrue(ScosParameterCheck.isParameterValid(5, 2, 1e39));
        assertFalse(ScosParameterCheck.isParameterValid(5, 2, Double.NaN));
        assertFalse(ScosParameterCheck.isParameterValid(5, 5, 1.0));

        // PTC 1 PFC 0 accepts a boolean, but PFC 1 does not; PTC 9 accepts a string, while PTC 6
        // rejects it.
        assertTrue(ScosParameterCheck.isParameterValid(1, 0, false));
        assertFalse(ScosParameterCheck.isParameterValid(1, 1, true));
        assertTrue(ScosParameterCheck.isParameterValid(9, 0, "text"));
        assertFalse(ScosParameterCheck.isParameterValid(6, 0, "text"));
    }
}
