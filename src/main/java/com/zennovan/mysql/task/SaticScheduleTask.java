/*
 * Runs the partition job on a cron schedule set by the partition.config.cron property. Each
 * configured item is handed to the composite handler's job method, with the range strategy
 * resolved from the item's code. The enable flag and the item list are read from the shared
 * configuration on every run. A run is skipped when partitioning is disabled or no items are
 * configured.
 */
package com.zennovan.mysql.task;

import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.config.PartitionConfig;
import com.zennovan.mysql.em.RangeStrategyEnum;
import com.zennovan.mysql.handle.CompositePartitionHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.util.CollectionUtils;

@Configuration
@EnableScheduling
public class SaticScheduleTask {

    private final static Logger logger = LoggerFactory.getLogger(SaticScheduleTask.class);

    @Autowired
    private PartitionConfig partitionConfig;
    @Autowired
    private CompositePartitionHandler compositePartitionHandler;

    /**
     * Spring calls this method each time the configured cron expression fires. The
     * EnableScheduling annotation on this class turns that scheduling on.
     */
    @Scheduled(cron = "${partition.config.cron}")
    private void configureTasks() {
        /** 是否开启表分区处理 */
        Boolean partitionEnable = partitionConfig.getPartitionEnable();
        /** 获取分区信息 */
        List<PartitionItem> partItems = partitionConfig.getPartItems();
        /** 若分区功能不可用 */
        if (!partitionEnable || CollectionUtils.isEmpty(partItems)) {
            return;
        }
        logger.info("-------------开始执行表分区定时任务----------------");
        // A failing item is logged and the remaining items still run.
        partitionJob(partItems);
        logger.info("-------------完成执行表分区定时任务----------------");
    }

    /**
     * 进行表分区任务
     * @param partItems 分区配置
     */
    private void partitionJob(List<PartitionItem> partItems) {
        // Items are processed one at a time in list order, so one table's job ends before the next
        // table's job starts.
        for (PartitionItem partItem : partItems) {
            try {
                compositePartitionHandler.partitionJob(partItem, RangeStrategyEnum.getByCode(partItem.getRangeStrategy()));
            } catch (Exception e) {
                logger.error("表：{}分区定时任务异常", partItem.getTableName(), e);
            }
        }
    }

}
