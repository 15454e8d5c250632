/*
 * Turns partition requests into MySQL statements by filling the SqlConstant templates with
 * String.format and running them through the injected JdbcTemplate. The handlers call it to read a
 * table's partitions, widen its primary key, create the first RANGE COLUMNS layout, add partitions
 * and drop expired ones. Each method logs the database message on failure and throws a bare
 * RuntimeException, so a caller stops at the first failed statement.
 */
package com.zennovan.mysql.biz;

import com.zennovan.mysql.bean.PartitionInfo;
import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.constant.SqlConstant;
import com.zennovan.mysql.utils.DateUtils;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PartitionManager {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * 查询分区信息
     */
    public List<PartitionInfo> queryPartitionInfos(String tableName) {
        // Matches by table name in the current schema. Rows come sorted by ordinal position
        // descending, so index 0 is the newest partition and the last is the oldest.
        String sql = String.format(SqlConstant.FIND_TABLE_PARTITION, tableName);
        try {
            return jdbcTemplate.query(sql, new PartitionInfo());
        } catch (Exception e) {
            logger.error("查询表：{}的分区信息失败，{}", tableName, e.getMessage());
            // The exception carries no message or cause, so the logged database message is the
            // only record of the failure; the other methods end the same way.
            throw new RuntimeException();
        }
    }

    /**
     * 增加联合主键
     */
    public void alterPrimaryKey(String tableName, String columnName) {
        // Drops the primary key and re-adds it as (id, columnName), because MySQL requires the
        // partitioning column in every unique key; the table therefore needs an id column.
        String sql = String.format(SqlConstant.ALTER_PRIMARY_KEY, tableName, columnName);
        try {
            jdbcTemplate.execute(sql);
        } catch (Exception e) {
            logger.error("表：{}增加联合索引，{}", tableName, e.getMessage());
            throw new RuntimeException();
        }
    }

    /**
     * 删除分区
     */
    public void deletePartition(String tableName, List<String> partitions) {
        // With no names the template would render an empty DROP PARTITION list, so nothing runs.
        if (CollectionUtils.isEmpty(partitions)) {
            return;
        }

        // Names come straight from information_schema, e.g. [pA, pB] renders DROP PARTITION pA,pB.
        String partitionStr = String.join(",", partitions);
        String sql = String.format(SqlConstant.DELETE_PARTITION_BY, tableName, partitionStr);
        try {
            jdbcTemplate.execute(sql);
        } catch (Exception e) {
            logger.error("表：{}删除分区:{}失败，{}", tableName, partitionStr, e.getMessage());
            throw new RuntimeException();
        }

    }

    /**
     * 初始化分区
     */
    public void initPartition(PartitionItem item) {
        // Each entry becomes one partition: the key is the name suffix and the value is its upper
        // bound.
        Map<String, Long> map = DateUtils.getDateMap(item.getRangeStrategy(), item.getPreNums());
        StringBuilder sb = new StringBuilder();
        map.forEach(new BiConsumer<String, Long>() {
            @Override
            public void accept(String s, Long aLong) {
                logger.info("表：{}初始化分区:p{}", item.getTableName(), s);
                // For key K and value 100 this appends "partition pK VALUES less than (100),".
                sb.append(String.format(SqlConstant.PARTITION_DEFINITION, s, aLong)).append(",");
            }
        });
        // Strips the trailing comma. At least one entry is needed, since an empty builder makes
        // substring(0, -1) throw.
        String baseStr = sb.substring(0, sb.length() - 1);
        String sql = String.format(SqlConstant.DEFAULT_PARTITION_BY, item.getTableName(), item.getRangeColumnName(), baseStr);
        try {
            jdbcTemplate.execute(sql);
        } catch (Exception e) {
            logger.error("表：{}初始化分区:{}失败，{}", item.getTableName(), sql, e.getMessage());
            throw new RuntimeException();
        }
    }

    public void addPartition(String tableName, String partName, Long time) {
        // MySQL accepts a new RANGE partition only if its bound is above every existing one.
        String baseStr = String.format(SqlConstant.PARTITION_DEFINITION, partName, time);
        String sql = String.format(SqlConstant.ADD_PARTITION_BY, tableName, baseStr);
        try {
            logger.info("表：{}添加分区:p{}", tableName, partName);
            jdbcTemplate.execute(sql);
        } catch (Exception e) {
            logger.error("表：{}增加分区:{}失败，{}", tableName, partName, e.getMessage());
            throw new RuntimeException();
        }

    }

    /**
     * Builds one ADD PARTITION list from all entries, so MySQL needs the bounds to rise in the
     * map's iteration order.
     */
    public void addPartitionByMap(String tableName, Map<String, Long> map) {
        // An empty map has nothing to add and would leave the comma stripping with a negative end
        // index.
        if (map.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        map.forEach(new BiConsumer<String, Long>() {
            @Override
            public void accept(String s, Long aLong) {
                logger.info("表：{}添加表分区:p{}", tableName, s);
                sb.append(String.format(SqlConstant.PARTITION_DEFINITION, s, aLong)).append(",");
            }
        });
        String baseStr = sb.substring(0, sb.length() - 1);
        String sql = String.format(SqlConstant.ADD_PARTITION_BY, tableName, baseStr);
        try {
            jdbcTemplate.execute(sql);
        } catch (Exception e) {
            logger.error("表：{}增加分区:{}失败，{}", tableName, sql, e.getMessage());
            throw new RuntimeException();
        }

    }


}
