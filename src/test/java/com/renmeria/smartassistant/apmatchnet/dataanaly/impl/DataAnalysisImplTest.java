/*
 * Checks DataAnalysisImpl on hand-built frames. Frames split across calls or packed into one call
 * each reach the callback once, noise and damaged frames are skipped, analysisToBean fills a
 * DeviceMatchBean, and the getters reject a parameter of the wrong length or one past the end. A
 * frame is 0xaa 0xbb, a two-byte length, five zero bytes, a two-byte command, parameters that each
 * carry a two-byte length prefix, a two-byte check, then 0xcc 0xdd. The length counts the zero
 * bytes, command and parameters (7 for EMPTY). The check is the unsigned sum from the length field
 * through the parameters; for EMPTY, 0x07 + 0x03 = 0x0a.
 */
package com.renmeria.smartassistant.apmatchnet.dataanaly.impl;

import com.renmeria.smartassistant.apmatchnet.bean.DeviceMatchBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DataAnalysisImplTest {
    /** cmd 0x0102; params: byte 7, short 0x0304, int 0x05060708, long 0x0102030405060708, "ab", {9}. Check 0x0152. */
    private static final int[] ALL_TYPES = {0xaa, 0xbb, 0x00, 0x25, 0, 0, 0, 0, 0, 0x01, 0x02,
            0, 1, 7, 0, 2, 3, 4, 0, 4, 5, 6, 7, 8, 0, 8, 1, 2, 3, 4, 5, 6, 7, 8, 0, 2, 'a', 'b', 0, 1, 9,
            0x01, 0x52, 0xcc, 0xdd};
    /** cmd 0x0003, no params. Check 0x000a. */
    private static final int[] EMPTY = {0xaa, 0xbb, 0x00, 0x07, 0, 0, 0, 0, 0, 0x00, 0x03, 0x00, 0x0a, 0xcc, 0xdd};
    /** cmd 0x0010; params: "A1", byte 2, short 0x0100, byte 1. Check 0x00a1. */
    private static final int[] MATCH = {0xaa, 0xbb, 0x00, 0x15, 0, 0, 0, 0, 0, 0x00, 0x10,
            0, 2, 'A', '1', 0, 1, 2, 0, 2, 1, 0, 0, 1, 1, 0x00, 0xa1, 0xcc, 0xdd};

    /**
     * Filled by the callback from reader(): one command per reported frame, and parameter values
     * in getter order.
     */
    private final List<Short> commands = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    private static byte[] bytes(int[]... parts) {
        int size = 0;
        for (int[] part : parts) size += part.length;
        byte[] out = new byte[size];
        int i = 0;
        for (int[] part : parts) for (int b : part) out[i++] = (byte) b;
        return out;
    }

    private static int[] with(int[] frame, int index, int value) {
        int[] copy = frame.clone();
        copy[index] = value;
        return copy;
    }

    private DataAnalysisImpl reader() {
        // A one-slot array lets the callback reach the parser it is passed to, which a local
        // variable cannot do inside its own initializer.
        DataAnalysisImpl[] holder = new DataAnalysisImpl[1];
        holder[0] = new DataAnalysisImpl((cmd, data) -> {
            commands.add(cmd);
            if (data.length > 0) {
                DataAnalysisImpl d = holder[0];
                // Reads seven values from six parameters, so for ALL_TYPES the final
                // getStringParam finds nothing left and returns null.
                params.addAll(Arrays.asList(d.getByteParam(), d.getShortParam(), d.getIntParam(),
                        d.getLongParam(), d.getStringParam(), d.getArrayParam(), d.getStringParam()));
            }
        });
        return holder[0];
    }

    @Test
    public void streamedFramesReachTheCallbackOncePerFrameWithTheirParameters() {
        DataAnalysisImpl analysis = reader();
        byte[] first = bytes(ALL_TYPES);
        // Only 20 of the 45 bytes arrive, so the frame is incomplete and nothing is reported yet.
        analysis.addDataToBuff(Arrays.copyOf(first, 20));
        assertEquals(0, commands.size());
        // The rest of the first frame plus two whole frames in one call gives three reports in
        // order; the parameterless EMPTY adds nothing to params.
        analysis.addDataToBuff(bytes(Arrays.copyOfRange(ALL_TYPES, 20, ALL_TYPES.length), EMPTY, ALL_TYPES));

        assertEquals(Arrays.asList((short) 0x0102, (short) 0x0003, (short) 0x0102), commands);
        assertEquals(Arrays.asList((byte) 7, (short) 0x0304, 0x05060708, 0x0102030405060708L, "ab"), params.subList(0, 5));
        assertArrayEquals(new byte[]{9}, (byte[]) params.get(5));
        assertNull(params.get(6));
    }

    @Test
    public void analysisToBeanFillsTheMatchBean() {
        DeviceMatchBean bean = new DataAnalysisImpl().analysisToBean(bytes(MATCH), MATCH.length);
        assertEquals(0x0010, bean.cmd);
        assertEquals("A1", bean.id);
        assertEquals(2, bean.type);
        assertEquals(0x0100, bean.version);
        assertEquals(1, bean.user);
    }

    @Test
    public void noiseAndBrokenFramesArePassedOver() {
        DataAnalysisImpl analysis = reader();
        // A stray 0xaa not followed by 0xbb, an EMPTY frame whose check reads 0x0b instead of
        // 0x0a, and an EMPTY frame with a wrong last trailer byte are all skipped, so only the
        // intact EMPTY is reported.
        analysis.addDataToBuff(bytes(new int[]{0x01, 0xaa, 0x02}, with(EMPTY, 12, 0x0b), with(EMPTY, 14, 0xde), EMPTY));
        assertEquals(Arrays.asList((short) 0x0003), commands);
    }

    @Test
    public void gettersRejectParametersOfAnotherLengthOrNoneLeft() {
        DataAnalysisImpl analysis = new DataAnalysisImpl();
        List<String> errors = new ArrayList<>();
        analysis.setAnalysisCompleteBackCall((cmd, data) -> {
            // Each of these rejects the two-byte "A1" first parameter without consuming it, since
            // getStringParam below still reads "A1".
            for (Runnable getter : Arrays.<Runnable>asList(analysis::getByteParam, analysis::getIntParam,
                    analysis::getLongParam)) {
                try {
                    getter.run();
                    fail();
                } catch (RuntimeException e) {
                    errors.add(e.getMessage());
                }
            }
            analysis.getStringParam();
            analysis.getByteParam();
            analysis.getShortParam();
            analysis.getByteParam();
            // Past the last parameter, the string and array getters return null while getByteParam
            // throws.
            assertNull(analysis.getStringParam());
            assertNull(analysis.getArrayParam());
            try {
                analysis.getByteParam();
                fail();
            } catch (RuntimeException e) {
                errors.add(e.getMessage());
            }
        });
        analysis.addDataToBuff(bytes(MATCH));
        assertEquals(Arrays.asList("该参数不是byte型", "该参数不是int型", "该参数不是long型", "已经没有参数了"), errors);
    }
}
