/*
 * Checks that XorCodec.xorTransform, given the same pass key, round-trips SQL containing non-ASCII
 * text and hides the plain keyword when encoding.
 */
package com.erp.lys.lybiz.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class XorCodecTest {
    @Test
    public void encodedSqlDecodesBackWithTheSamePassKey() {
        String sql = "select top 1 sk_name from sstock where sk_no = @v1 and sk_name <> '空白'";
        String encoded = XorCodec.xorTransform(sql, true, "1234567");
        assertFalse(encoded.contains("select"));
        assertEquals(sql, XorCodec.xorTransform(encoded, false, "1234567"));
    }
}
