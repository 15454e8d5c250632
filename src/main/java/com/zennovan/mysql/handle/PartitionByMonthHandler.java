/*
 * Keeps a table partitioned by month, following the same flow as the day handler but with
 * month-end times and month differences from DateUtils. partition initialises an unpartitioned
 * table or tops up an existing one. partitionJob tops up and then prunes, using the named
 * partitions, which the query returns newest first.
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
public class PartitionByMonthHandler implements PartitionHandler {

    private final static Logger logger = LoggerFactory.getLogger(PartitionByMonthHandler.class);

    @Autowired
    private PartitionManager partitionManager;

    @Override
    public void partition(PartitionItem item) {
        logger.info("---------表：{}分区按：{}处理----------", item.getTableName(), item.getRangeStrategy());
        //先查询表的分区情况
        List<PartitionInfo> partitionInfos = partitionManager.queryPartitionInfos(item.getTableName());
        //没有分区，则需要初始化分区
        if (CollectionUtils.isEmpty(partitionInfos)) {
            // initPart changes the primary key first, so the partition column is in it before the
            // monthly layout is applied.
            initPart(item);
        } else {
            //未分区，first的partitionOrder为0
            if (StringUtils.isEmpty(partitionInfos.get(0).getPartitionName())) {
                // A null first name is the placeholder row MySQL gives an unpartitioned table; it
                // is initialised like an empty result.
                initPart(item);
            } else {
                // The full list is passed; its first row is named, so the bound read from index 0
                // is real.
                addPart(partitionInfos, item);
            }
        }

    }

    /**
     * Adding runs before deleting, and both use the list read at the start, so freshly added
     * months cannot be dropped in this run.
     */
    @Override
    public void partitionJob(PartitionItem item) {
        List<PartitionInfo> partitionInfos = partitionManager.queryPartitionInfos(item.getTableName());
        // Only named rows remain. The add and delete steps read the first and last entries, so at
        // least one named partition is required.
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
        //先取最后一个分区
        Long partitionDescription = partitionInfos.get(0).getPartitionDescription();
        //获取当前时间
        Long monthEndDay = DateUtils.getMonthEndDay(0);
        // 上一个分区时间与当前时间差值
        int monthDiff = DateUtils.getMonthDiff(partitionDescription, monthEndDay);
        //如果差值小于预先保存的分区个数，则需要分区
        if (monthDiff < item.getPreNums()) {
            // With monthDiff 0 and preNums 3, getDateMap receives 1 and 3; once monthDiff reaches
            // 3, nothing is added.
            Map<String, Long> partMap = DateUtils.getDateMap(item.getRangeStrategy(), (monthDiff + 1), item.getPreNums());
            partitionManager.addPartitionByMap(item.getTableName(), partMap);
        }
    }

    /**
     * 清理过期分区
     */
    private void deletePart(List<PartitionInfo> partitionInfos, PartitionItem item) {
        // Newest-first order puts the oldest bound in the last element.
        PartitionInfo firstInfo = partitionInfos.get(partitionInfos.size() - 1);
        //获取当前时间
        Long monthEndDay = DateUtils.getMonthEndDay(0);
        //先取最后一个分区
        Long firstTime = firstInfo.getPartitionDescription();
        //当前时间与第一个分区时间差时间 月
        int diffFirstMonths = DateUtils.getMonthDiff(monthEndDay, firstTime);
        //如果差值大于预呢保留的数量，则清理
        if (diffFirstMonths > item.getRetainNumsOnClear()) {
            // 剪掉保留的数量的时间戳
            Long deleteTime = DateUtils.getMonthEndDay(-item.getRetainNumsOnClear());
            // Every partition below the cutoff of retainNumsOnClear months back is collected, not
            // just the oldest one.
            List<String> partitionNameList = partitionInfos.stream().
                    filter(p -> p.getPartitionDescription() < deleteTime)
                    .map(PartitionInfo::getPartitionName).collect(Collectors.toList());
            // Nothing runs when no bound is below the cutoff.
            partitionManager.deletePartition(item.getTableName(), partitionNameList);

        }
    }
}
