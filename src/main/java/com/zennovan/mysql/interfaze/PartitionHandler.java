package com.zennovan.mysql.interfaze;

import com.zennovan.mysql.bean.PartitionItem;

/**
 * partition sets up a table's partitions. partitionJob adds new ones.
 */
public interface PartitionHandler {

    /**
     * 初始化分区
     * @param item  表信息
     */
    void partition(PartitionItem item);

    /**
     * 添加分区
     * @param item  表信息
     */
    void partitionJob(PartitionItem item);

}
