/*
 * Expects getByCode to match codes in any case and to fall back to MONTH for an unknown code such
 * as week.
 */
package com.zennovan.mysql.em;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RangeStrategyEnumTest {

    @Test
    void codesMatchIgnoringCaseAndUnknownOnesMeanMonth() {
        assertEquals(RangeStrategyEnum.DAY, RangeStrategyEnum.getByCode("Day"));
        assertEquals(RangeStrategyEnum.YEAR, RangeStrategyEnum.getByCode("YEAR"));
        assertEquals(RangeStrategyEnum.MONTH, RangeStrategyEnum.getByCode("week"));
    }
}
