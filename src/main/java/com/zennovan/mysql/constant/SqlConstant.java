/*
 * MySQL statement templates that PartitionManager fills with String.format: %s takes table, column
 * or partition text, and %d takes a numeric partition bound.
 */
package com.zennovan.mysql.constant;

public class SqlConstant {
    //查询分区信息
    public static String FIND_TABLE_PARTITION = "SELECT * FROM information_schema.PARTITIONS a " +
            "WHERE a.table_schema = DATABASE() AND a.table_name IN ('%s')" +
            "ORDER BY partition_ordinal_position DESC;";

    //增加联合主键
    public static String ALTER_PRIMARY_KEY = "ALTER TABLE `%s` DROP PRIMARY KEY, ADD PRIMARY KEY(`id`,`%s`);";
    //初始化分区
    public static String DEFAULT_PARTITION_BY = "alter TABLE %s  PARTITION BY range columns(%s)(%s);";
    //新增分区
    public static String ADD_PARTITION_BY = "ALTER TABLE %s ADD PARTITION (%s);";

    //清理分区
    public static String DELETE_PARTITION_BY = "ALTER TABLE %s  DROP PARTITION %s";

    /**
     * One partition definition. The p is prefixed to the given key, and definitions are
     * comma-joined into the lists above.
     */
    public static String PARTITION_DEFINITION = "partition p%s VALUES less than (%d)";
}
