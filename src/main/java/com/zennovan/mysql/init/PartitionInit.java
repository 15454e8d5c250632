/*
 * Sets up table partitions once after the Spring Boot application starts. Each configured item is
 * handed to the composite handler's setup method, together with the range strategy resolved from
 * the item's code. The enable flag and the item list come from the shared partition configuration.
 */
package com.zennovan.mysql.init;

import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.config.PartitionConfig;
import com.zennovan.mysql.em.RangeStrategyEnum;
import com.zennovan.mysql.handle.CompositePartitionHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PartitionInit implements ApplicationRunner {

    private final static Logger logger = LoggerFactory.getLogger(PartitionInit.class);

    @Autowired
    private PartitionConfig partitionConfig;
    @Autowired
    private CompositePartitionHandler compositePartitionHandler;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        /** 是否开启启动分区 */
        Boolean partitionEnable = partitionConfig.getPartitionEnable();
        /** 获取分区信息 */
        List<PartitionItem> partItems = partitionConfig.getPartItems();
        /** 检查分区功能是否开启 */
        if (!partitionEnable || CollectionUtils.isEmpty(partItems)) {
            return;
        }
        logger.info("---------开始表分区处理----------");
        // Errors are logged, so startup still goes on; a failing item does not stop the items after it.
        try {
            /** 执行分区 */
            partitionConfig();
        } catch (Exception e) {
            // Only the message is logged here, without the stack trace. Failures for single items
            // are caught inside the loop and logged with their trace.
            logger.error("表分区处理异常，{}", e.getMessage());
        }
        logger.info("---------完成表分区处理----------");
    }

    private void partitionConfig() {
        List<PartitionItem> partItems = partitionConfig.getPartItems();
        if (!CollectionUtils.isEmpty(partItems)) {//依次遍历进行分区
            for (PartitionItem partItem : partItems) {
                try {
                    compositePartitionHandler.partition(partItem, RangeStrategyEnum.getByCode(partItem.getRangeStrategy()));
                } catch (Exception e) {
                    // Because the exception is the last argument after the placeholder, SLF4J logs
                    // its stack trace along with the table name.
                    logger.error("表：{}分区处理异常", partItem.getTableName(), e);
                }
            }
        }
    }

}
