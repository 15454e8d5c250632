/*
 * Holds one row of MySQL's information_schema.PARTITIONS and also acts as the JdbcTemplate row
 * mapper that builds those rows. PartitionManager passes a throwaway instance as the mapper.
 * mapRow creates a fresh object for every row, so the mapper instance's own fields stay unset.
 */
package com.zennovan.mysql.bean;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PartitionInfo implements RowMapper {
    //表schema、表名、分区名称、顺序、最大值
    private String tableSchema;
    private String tableName;
    private String partitionName;
    private Integer partitionOrder;
    /**
     * Upper bound of a RANGE partition, read as a number. The handlers compare it with DateUtils
     * times, and the year handler formats it as epoch milliseconds.
     */
    private Long partitionDescription;


    @Override
    public Object mapRow(ResultSet resultSet, int i) throws SQLException {
        PartitionInfo info = new PartitionInfo();
        info.setTableSchema(resultSet.getString("TABLE_SCHEMA"));
        info.setTableName(resultSet.getString("TABLE_NAME"));
        info.setPartitionName(resultSet.getString("PARTITION_NAME"));
        // getInt and getLong return 0 for SQL NULL, so the single row of an unpartitioned table
        // maps to order 0 and description 0.
        info.setPartitionOrder(resultSet.getInt("PARTITION_ORDINAL_POSITION"));
        info.setPartitionDescription(resultSet.getLong("PARTITION_DESCRIPTION"));
        return info;
    }

    public Long getPartitionDescription() {
        return partitionDescription;
    }

    public void setPartitionDescription(Long partitionDescription) {
        this.partitionDescription = partitionDescription;
    }

    public String getTableSchema() {
        return tableSchema;
    }

    public void setTableSchema(String tableSchema) {
        this.tableSchema = tableSchema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public Integer getPartitionOrder() {
        return partitionOrder;
    }

    public void setPartitionOrder(Integer partitionOrder) {
        this.partitionOrder = partitionOrder;
    }
}
