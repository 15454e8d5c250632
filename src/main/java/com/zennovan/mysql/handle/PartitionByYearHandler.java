/*
 * Keeps a table partitioned by year. It reads the partitions through PartitionManager, initialises
 * a layout when the table has none, and adds years until the newest bound is preNums years ahead.
 * Years are compared by formatting bounds and the current time with a "yyyy" SimpleDateFormat.
 * partitionJob adds and then drops years older than retainNumsOnClear, using the named partitions,
 * which the query returns newest first.
 */
package com.zennovan.mysql.handle;

import com.zennovan.mysql.bean.PartitionInfo;
import com.zennovan.mysql.bean.PartitionItem;
import com.zennovan.mysql.biz.PartitionManager;
import com.zennovan.mysql.interfaze.PartitionHandler;
import com.zennovan.mysql.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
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
public class PartitionByYearHandler implements PartitionHandler {

    private final static Logger logger = LoggerFactory.getLogger(PartitionByYearHandler.class);

    @Autowired
    private PartitionManager partitionManager;

    @Override
    public void partition(PartitionItem item) {
        logger.info("---------表：{}分区按：{}处理----------", item.getTableName(), item.getRangeStrategy());
        //先查询表的分区情况
        List<PartitionInfo> partitionInfos = partitionManager.queryPartitionInfos(item.getTableName());
        //没有分区，则需要初始化分区
        if (CollectionUtils.isEmpty(partitionInfos)) {
            // initPart puts the range column into the primary key before creating the yearly
            // layout, since MySQL requires that order.
            initPart(item);
        } else {
            //未分区，first的partitionOrder为0
            if (StringUtils.isEmpty(partitionInfos.get(0).getPartitionName())) {
                // The single null-named row of an unpartitioned table also triggers
                // initialisation.
                initPart(item);
            } else {
                // The first row is named, so addPart gets a real bound.
                addPart(partitionInfos, item);
            }
        }
    }

    /**
     * Both steps share the list read at the start, so years added here are not considered for
     * deletion.
     */
    @Override
    public void partitionJob(PartitionItem item) {
        List<PartitionInfo> partitionInfos = partitionManager.queryPartitionInfos(item.getTableName());

        // Only named rows remain, and at least one is required, since the next two steps index the
        // first and last entries.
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
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // format accepts a Long as epoch milliseconds, so this is the calendar year of the newest
        // bound in the JVM's default time zone.
        Integer year = Integer.parseInt(sdf.format(partitionDescription));
        Integer currentYear = Integer.parseInt(sdf.format(new Date()));
        // 上一个分区时间与当前时间差值
        int yearDiff = year - currentYear;
        //如果差值小于预先保存的分区个数，则需要分区
        if (yearDiff < item.getPreNums()) {
            // If the newest bound is one year after the current year, yearDiff is 1; with preNums
            // 3, getDateMap receives 2 and 3.
            Map<String, Long> partMap = DateUtils.getDateMap(item.getRangeStrategy(), (yearDiff + 1), item.getPreNums());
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
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        int currentYear = Integer.parseInt(sdf.format(new Date()));
        Long firstTime = firstInfo.getPartitionDescription();
        // Calendar year of the oldest bound, formatted the same way as the current year.
        int year = Integer.parseInt(sdf.format(firstTime));

        // If the oldest year is 14 years back and retainNumsOnClear is 12, then 14 > 12, so bounds
        // before getYearEndDay(-12) are dropped.
        int diffYears = currentYear - year;
        //如果差值大于预呢保留的数量，则清理

        if (diffYears > item.getRetainNumsOnClear()) {
            // 剪掉保留的数量的时间戳
            Long deleteTime = DateUtils.getYearEndDay(-item.getRetainNumsOnClear());
            // Collects every partition below the cutoff, so several old years can go in one
            // statement.
            List<String> partitionNameList = partitionInfos.stream().
                    filter(p -> p.getPartitionDescription() < deleteTime)
                    .map(PartitionInfo::getPartitionName).collect(Collectors.toList());
            // An empty list makes deletePartition return without SQL.
            partitionManager.deletePartition(item.getTableName(), partitionNameList);
        }
    }
}
