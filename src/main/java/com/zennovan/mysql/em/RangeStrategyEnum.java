/*
 * Period units a table can be partitioned by, each with a lower-case code and a display text.
 */
package com.zennovan.mysql.em;

import java.util.Locale;

public enum RangeStrategyEnum {

    DAY("day", "天"),
    MONTH("month", "月"),
    YEAR("year", "年"),;

    private String code;

    private String describe;


    RangeStrategyEnum(String code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    /**
     * Lower-cases the input, so "Day" finds DAY. An unknown code such as "week" gives MONTH, and a
     * null code throws NullPointerException.
     */
    public static RangeStrategyEnum getByCode(String code) {
        for (RangeStrategyEnum re : RangeStrategyEnum.values()) {
            if (re.getCode().equals(code.toLowerCase(Locale.ENGLISH))) {
                return re;
            }
        }
        return RangeStrategyEnum.MONTH;
    }

    public String getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }
}
