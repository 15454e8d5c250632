/*
 * Keeps a table partitioned by day. It reads the table's partitions through PartitionManager and
 * creates an initial layout when there are none. It then adds days until the newest bound is
 * preNums days ahead and drops days older than retainNumsOnClear. The query returns partitions
 * newest first, so addPart reads index 0 and deletePart reads the last element.
 */
package com.zennovan.mysql.handle;

import com.zennovan.mysql.bean.PartitionInfo;
import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.biz.PartitionManager;
import com.zennovan.mysql.interfaze.PartitionHandler;
import com.zennovan.mysql.utils.DateUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class PartitionByDayHandler implements PartitionHandler {

    private final static Logger logger = LoggerFactory.getLogger(PartitionByDayHandler.class);

    @Autowired
    private PartitionManager partitionManager;

    @Override
    public void partition(PartitionItem item) {
        logger.info("---------表：{}分区按：{}处理----------", item.getTableName(), item.getRangeStrategy());

        //先查询表的分区情况
        List<PartitionInfo> partitionInfos = partitionManager.queryPartitionInfos(item.getTableName());
        //没有分区，则需要初始化分区
        if (CollectionUtils.isEmpty(partitionInfos)) {
            // initPart widens the primary key before partitioning, since MySQL rejects a layout
            // whose column is missing from the primary key.
            initPart(item);
        } else {
            //未分区，first的partitionOrder为0
            if (StringUtils.isEmpty(partitionInfos.get(0).getPartitionName())) {
                // An unpartitioned table reports one row with a null partition name, which leads
                // to the same initialisation.
                initPart(item);
            } else {
                // The first row is named here, so addPart reads a real bound from it.
                addPart(partitionInfos, item);
            }
        }
    }

    /**
     * Adds future partitions and then drops expired ones, both from the list read once at the
     * start, so partitions just added are never candidates for deletion.
     */
    @Override
    public void partitionJob(PartitionItem item) {
        List<PartitionInfo> partitionInfos = partitionManager.queryPartitionInfos(item.getTableName());

        // Keeping only named rows removes the placeholder row of an unpartitioned table. addPart
        // and deletePart index this list and need at least one entry.
        List<PartitionInfo> namedPartitionInfos = partitionInfos.stream().filter(m -> !StringUtils.isEmpty(m.getPartitionName()))
                .collect(Collectors.toList());

        //分区增加任务
        addPart(namedPartitionInfos, item);

        //分区清理任务
        deletePart(namedPartitionInfos, item);

    }


    /**
     * 初始化分区
     */
    private void initPart(PartitionItem item) {
        //1.增加联合主键
        partitionManager.alterPrimaryKey(item.getTableName(), item.getRangeColumnName());
        //2.初始化分区
        partitionManager.initPartition(item);
    }

    /**
     * 增加分区
     */
    private void addPart(List<PartitionInfo> partitionInfos, PartitionItem item) {
        //先取第一个分区
        Long lastTime = partitionInfos.get(0).getPartitionDescription();
        //获取当前时间
        Long currentTime = DateUtils.getDayEnd(0);
        // 上一个分区时间与当前时间差值
        int diffLastDays = DateUtils.differentDaysByMillisecond(lastTime, currentTime);
        //如果差值小于预先保存的分区个数，则需要分区
        if (diffLastDays < item.getPreNums()) {
            // With preNums 3 and diffLastDays 1, the test 1 < 3 holds and getDateMap receives 2
            // and 3; a gap of 3 or more adds nothing.
            Map<String, Long> partMap = DateUtils.getDateMap(item.getRangeStrategy(), diffLastDays + 1, item.getPreNums());
            partitionManager.addPartitionByMap(item.getTableName(), partMap);
        }
    }

    /**
     * 清理过期分区
     */
    private void deletePart(List<PartitionInfo> partitionInfos, PartitionItem item) {
        // The list is newest first, so its last element holds the oldest bound.
        PartitionInfo firstInfo = partitionInfos.get(partitionInfos.size() - 1);
        //获取当前时间
        Long currentTime = DateUtils.getDayEnd(0);
        //先取最后一个分区
        Long firstTime = firstInfo.getPartitionDescription();
        //当前时间与第一个分区时间差时间 天
        int diffFirstDays = DateUtils.differentDaysByMillisecond(currentTime, firstTime);
        //如果差值大于预呢保留的数量，则清理
        if (diffFirstDays > item.getRetainNumsOnClear()) {
            // 剪掉保留的数量的时间戳
            Long deleteTime = DateUtils.getDayEnd(-item.getRetainNumsOnClear());
            // Collects every partition whose bound is below the cutoff, so several expired days go
            // into one DROP statement.
            List<String> partitionNameList = partitionInfos.stream().
                    filter(p -> p.getPartitionDescription() < deleteTime)
                    .map(PartitionInfo::getPartitionName).collect(Collectors.toList());
            // An empty name list makes deletePartition return without any SQL.
            partitionManager.deletePartition(item.getTableName(), partitionNameList);

        }
    }
}
