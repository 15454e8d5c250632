/*
 * Binds the partition.config.* properties: an enable switch defaulting to false, a six-field
 * Spring cron expression defaulting to 01:00:00 every day, and the tables to partition.
 */
package com.zennovan.mysql.config;

import com.zennovan.mysql.bean.PartitionItem;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "partition.config")
public class PartitionConfig {
    //是否开启
    private Boolean partitionEnable = false;
    //执行时间cron表达式
    private String cron = "0 0 1 * * ?";

    /**
     * Null when no items are configured. Each entry binds as a PartitionItem carrying that class's
     * defaults.
     */
    private List<PartitionItem> partItems;

    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public List<PartitionItem> getPartItems() {
        return partItems;
    }

    public void setPartItems(List<PartitionItem> partItems) {
        this.partItems = partItems;
    }

    public Boolean getPartitionEnable() {
        return partitionEnable;
    }

    public void setPartitionEnable(Boolean partitionEnable) {
        this.partitionEnable = partitionEnable;
    }

}
