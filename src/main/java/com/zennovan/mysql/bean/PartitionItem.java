/*
 * Settings for one table: its name, the column that RANGE COLUMNS partitions on, and the period
 * unit (day, month or year) in which the two counts below are measured.
 */
package com.zennovan.mysql.bean;

public class PartitionItem {
    //表名称
    private String tableName;

    //分区列
    private String rangeColumnName;

    //分区策略
    private String rangeStrategy = "month";

    /**
     * Periods the newest partition should reach beyond the current one. When the gap is smaller,
     * the handlers add partitions.
     */
    private Integer preNums = 3;

    /**
     * Periods to keep. Once the oldest partition is older than this, partitions whose bounds fall
     * before this many periods back are dropped.
     */
    private Integer retainNumsOnClear = 12;

    public Integer getRetainNumsOnClear() {
        return retainNumsOnClear;
    }

    public void setRetainNumsOnClear(Integer retainNumsOnClear) {
        this.retainNumsOnClear = retainNumsOnClear;
    }

    public Integer getPreNums() {
        return preNums;
    }

    public void setPreNums(Integer preNums) {
        this.preNums = preNums;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getRangeColumnName() {
        return rangeColumnName;
    }

    public void setRangeColumnName(String rangeColumnName) {
        this.rangeColumnName = rangeColumnName;
    }

    public String getRangeStrategy() {
        return rangeStrategy;
    }

    public void setRangeStrategy(String rangeStrategy) {
        this.rangeStrategy = rangeStrategy;
    }
}
