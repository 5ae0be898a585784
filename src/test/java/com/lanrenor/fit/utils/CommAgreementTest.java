/*
 * Tests the watch frame builder and parser: the frame layout, hex parsing and printing, and the
 * JSON made from a bind reply.
 */
package com.lanrenor.fit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The frame rules every watch job rests on: 66, length, payload, 8-bit sum. */
public class CommAgreementTest {

    @Test
    public void framesPayloadWithLengthAndLowByteOfSum() {
        // The length byte 01 counts only a3. The last byte is the low byte of 0x66 + 0x01 + 0xa3 =
        // 0x10a, that is 0a.
        assertEquals("6601a30a", CommAgreement.bytesToHexString(new CommAgreement().get_Cmd_A3()));
        // A1 with device 256: a1 01 "000256"; sum 0x66+0x08+0xa1+0x01+6 ASCII digits
        byte[] a1 = CommAgreement.get_Cmd_A1(256);
        // The frame is 1 + 1 + 8 + 1 bytes: the header, the length byte, the 8 payload bytes it
        // counts, and the checksum.
        assertEquals(11, a1.length);
        assertEquals(8, a1[1]);
        int sum = 0;
        // Masking adds each byte as a value from 0 to 255, and the byte cast keeps only the low 8
        // bits of the sum.
        for (int i = 0; i < a1.length - 1; i++) sum += a1[i] & 0xff;
        assertEquals((byte) sum, a1[a1.length - 1]);
        assertEquals("000256", new String(a1, 4, 6));
    }

    @Test
    public void parseCommandDropsTheQuotesAndReadsHexPairs() {
        assertArrayEquals(new byte[] {0x66, 0x01, (byte) 0xa3, 0x0a}, CommAgreement.parseCommand("\"6601a30a\""));
        // An odd count of hex digits gives null, as does an empty string.
        assertNull(CommAgreement.parseCommand("\"661\""));
        assertNull(CommAgreement.parseCommand(""));
    }

    @Test
    public void bindReplyParsesToJsonWithItsValues() {
        byte[] reply = {0x66, 0x10, (byte) 0xa1, 0x01, 0, 7, 0, 1, 0, 2, 0, 3, (byte) 0xc0, (byte) 0xff, (byte) 0xee, 0x10, 0x20, 0x30};
        JsonObject json = JsonParser.parseString(CommAgreement.paraCommandPake(reply)).getAsJsonObject();
        assertEquals(1, json.get("result").getAsInt());
        assertEquals("手表已经被该账号绑定，本次绑定成功", json.get("msg").getAsString());
        assertEquals("01.02.03", json.get("value1").getAsString());
        assertEquals("c0ffee102030", json.get("value2").getAsString());
        assertEquals("07", json.get("value3").getAsString());
    }

    @Test
    public void bytesToHexStringPadsAndIsNullWhenEmpty() {
        assertEquals("0aff", CommAgreement.bytesToHexString(new byte[] {0x0a, (byte) 0xff}));
        // An empty array gives null rather than an empty string.
        assertNull(CommAgreement.bytesToHexString(new byte[0]));
        assertNull(CommAgreement.bytesToHexString(null));
    }
}
