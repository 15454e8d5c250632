/*
 * Drives the start-up runner and the scheduled task against the test context's database. Each test
 * creates tables over JdbcTemplate, sets the shared PartitionConfig through enable, and runs
 * partitionInit.run or configureTasks. It then compares the partition names read from
 * information_schema with names built by DateUtils.getDateMap, so the expectation and the table
 * follow one naming rule. createTable records every table in tables, and tearDown resets the
 * config and drops them.
 */
package com.zennovan.mysql;

import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.config.PartitionConfig;
import com.zennovan.mysql.init.PartitionInit;
import com.zennovan.mysql.task.SaticScheduleTask;
import com.zennovan.mysql.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The start-up and scheduled jobs on the MariaDB of application.properties; the cron is switched
 * off so that only the tests run the scheduled method.
 */
@SpringBootTest(properties = "partition.config.cron=-")
class PartitionJobsTest {

    private static final List<String> STRATEGIES = Arrays.asList("day", "month", "year");

    @Autowired
    private PartitionInit partitionInit;
    @Autowired
    private SaticScheduleTask saticScheduleTask;
    @Autowired
    private PartitionConfig partitionConfig;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Filled by createTable in creation order, including the schema-qualified name, so tearDown
     * drops each table a test made.
     */
    private final List<String> tables = new ArrayList<>();

    @AfterEach
    void tearDown() {
        // The autowired config bean is the same instance in every test, so flags and items set by
        // enable would otherwise reach the next test.
        partitionConfig.setPartitionEnable(false);
        partitionConfig.setPartItems(null);
        tables.forEach(t -> jdbcTemplate.execute("DROP TABLE IF EXISTS " + t));
    }

    @Test
    void startupPartitionsNewTablesAndKeepsRows() throws Exception {
        // A partitioned table of the same name in another schema must not count.
        createPartitioned("partition_copy.t_init_month", "month", -8, 8);
        List<PartitionItem> items = new ArrayList<>();
        for (String strategy : STRATEGIES) {
            createTable("t_init_" + strategy, "id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY", "");
            // The row a day old still fits the lowest new partition, because a RANGE partition
            // takes every value below its bound, so both rows must survive.
            insert("t_init_" + strategy, System.currentTimeMillis(), System.currentTimeMillis() - 86400000L);
            items.add(item("t_init_" + strategy, strategy, 12));
        }
        enable(items);
        partitionInit.run(null);
        for (String strategy : STRATEGIES) {
            String table = "t_init_" + strategy;
            // Only periods 0 to 3 are expected here, not the retain count of 12.
            assertEquals(names(strategy, 0, 3), partitions(table));
            // create_time must have joined the primary key after id, as a partitioned table needs
            // the partitioning column in every unique key.
            assertEquals(Arrays.asList("id", "create_time"), jdbcTemplate.queryForList("SELECT column_name FROM information_schema.KEY_COLUMN_USAGE "
                    + "WHERE table_schema = DATABASE() AND table_name = ? AND constraint_name = 'PRIMARY' ORDER BY ordinal_position", String.class, table));
            assertEquals(2, count(table));
        }
    }

    @Test
    void startupTopsUpFuturePartitionsAndDropsNone() throws Exception {
        // Months -8 to 1 exist; with retain 3 the expectation adds 2 and 3 and keeps -8 to -4
        // although they lie beyond the retain count.
        createPartitioned("t_topup", "month", -8, 1);
        enable(Collections.singletonList(item("t_topup", "month", 3)));
        partitionInit.run(null);
        assertEquals(names("month", -8, 3), partitions("t_topup"));
    }

    @Test
    void scheduledRunAddsFuturePartitionsAndDropsExpiredOnes() {
        List<PartitionItem> items = new ArrayList<>();
        for (String strategy : STRATEGIES) {
            String table = "t_job_" + strategy;
            createPartitioned(table, strategy, -8, 0);
            // The end of period -8 minus 1 ms lies inside period -8, so this row sits in the
            // oldest partition while the second sits in period 0.
            insert(table, DateUtils.getDateMap(strategy, -8, -8).values().iterator().next() - 1, System.currentTimeMillis());
            items.add(item(table, strategy, 3));
        }
        enable(items);
        // configureTasks is reached by its name as a string, so renaming it only fails when this
        // test runs.
        ReflectionTestUtils.invokeMethod(saticScheduleTask, "configureTasks");
        for (String strategy : STRATEGIES) {
            // Retain 3 keeps periods -3 to -1 beside the current one, so partitions -8 to -4 and
            // the row in -8 are gone, leaving count 1.
            assertEquals(names(strategy, -3, 3), partitions("t_job_" + strategy));
            assertEquals(1, count("t_job_" + strategy));
        }
    }

    @Test
    void partitioningOffOrWithoutItemsLeavesTablesAlone() throws Exception {
        createTable("t_off", "id BIGINT NOT NULL PRIMARY KEY", "");
        createPartitioned("t_off_job", "day", -8, 0);
        // Items are set without switching the flag on, which tearDown leaves false.
        partitionConfig.setPartItems(Arrays.asList(item("t_off", "day", 3), item("t_off_job", "day", 3)));
        partitionInit.run(null);
        ReflectionTestUtils.invokeMethod(saticScheduleTask, "configureTasks");
        enable(Collections.emptyList());
        partitionInit.run(null);
        ReflectionTestUtils.invokeMethod(saticScheduleTask, "configureTasks");
        // An unpartitioned table still has one PARTITIONS row, with a null name.
        assertEquals(Collections.singletonList(null), partitions("t_off"));
        assertEquals(names("day", -8, 0), partitions("t_off_job"));
    }

    @Test
    void startupLogsAFailingItemAndGoesOn() throws Exception {
        createTable("t_after_missing", "id BIGINT NOT NULL PRIMARY KEY", "");
        // t_missing is never created, so its item fails; the year table after it must still get
        // periods 0 to 3.
        enable(Arrays.asList(item("t_missing", "day", 3), item("t_after_missing", "year", 3)));
        partitionInit.run(null);
        assertEquals(names("year", 0, 3), partitions("t_after_missing"));
    }

    private PartitionItem item(String table, String strategy, int retainNumsOnClear) {
        PartitionItem item = new PartitionItem();
        item.setTableName(table);
        item.setRangeColumnName("create_time");
        item.setRangeStrategy(strategy);
        item.setRetainNumsOnClear(retainNumsOnClear);
        return item;
    }

    private void enable(List<PartitionItem> items) {
        partitionConfig.setPartitionEnable(true);
        partitionConfig.setPartItems(items);
    }

    private void createTable(String table, String key, String partitions) {
        tables.add(table);
        jdbcTemplate.execute("CREATE TABLE " + table + " (" + key + ", create_time BIGINT NOT NULL)" + partitions);
    }

    private void createPartitioned(String table, String strategy, int from, int to) {
        // Each period becomes pYYYYMM-style VALUES LESS THAN its last millisecond; getDateMap's
        // ascending order gives the increasing bounds RANGE requires.
        String parts = DateUtils.getDateMap(strategy, from, to).entrySet().stream()
                .map(e -> "PARTITION p" + e.getKey() + " VALUES LESS THAN (" + e.getValue() + ")").collect(Collectors.joining(","));
        createTable(table, "id BIGINT NOT NULL AUTO_INCREMENT, PRIMARY KEY(id, create_time)", " PARTITION BY RANGE COLUMNS(create_time) (" + parts + ")");
    }

    private void insert(String table, long... times) {
        for (long time : times) {
            jdbcTemplate.update("INSERT INTO " + table + " (create_time) VALUES (?)", time);
        }
    }

    private int count(String table) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    private List<String> partitions(String table) {
        // Ordered by position, so assertions check the order of partitions as well as their names.
        return jdbcTemplate.queryForList("SELECT partition_name FROM information_schema.PARTITIONS "
                + "WHERE table_schema = DATABASE() AND table_name = ? ORDER BY partition_ordinal_position", String.class, table);
    }

    private List<String> names(String strategy, int from, int to) {
        return DateUtils.getDateMap(strategy, from, to).keySet().stream().map(k -> "p" + k).collect(Collectors.toList());
    }
}
