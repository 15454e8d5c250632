/*
 * Sends a table item to the day, month or year handler picked by the strategy constant. The call
 * is either the one-off setup in partition or the recurring add-and-clear run in partitionJob.
 */
package com.zennovan.mysql.handle;

import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.em.RangeStrategyEnum;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 业务入口
 */
@Component
public class CompositePartitionHandler {

    @Autowired
    private PartitionByDayHandler partitionByDayHandler;
    @Autowired
    private PartitionByMonthHandler partitionByMonthHandler;
    @Autowired
    private PartitionByYearHandler partitionByYearHandler;

    /**
     * A null type throws NullPointerException at the switch.
     */
    public void partition(PartitionItem item, RangeStrategyEnum type) {

        switch (type) {
            case DAY:
                partitionByDayHandler.partition(item);
                break;
            case MONTH:
                partitionByMonthHandler.partition(item);
                break;
            case YEAR:
                partitionByYearHandler.partition(item);
                break;
            // No current constant reaches this branch, since each has its own case; month is the
            // fallback, as in RangeStrategyEnum.getByCode.
            default:
                //按月分区
                partitionByMonthHandler.partition(item);
                break;
        }
    }

    /**
     * Same routing as partition. The chosen handler expects the table to already have named
     * partitions.
     */
    public void partitionJob(PartitionItem item, RangeStrategyEnum type) {

        switch (type) {
            case DAY:
                partitionByDayHandler.partitionJob(item);
                break;
            case MONTH:
                partitionByMonthHandler.partitionJob(item);
                break;
            case YEAR:
                partitionByYearHandler.partitionJob(item);
                break;
            default:
                //按月分区
                partitionByMonthHandler.partitionJob(item);
                break;
        }
    }
}
