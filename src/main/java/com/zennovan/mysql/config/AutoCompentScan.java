package com.zennovan.mysql.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Widens scanning to every package under com.zennovan, not only this application's.
 */
@Configuration
@ComponentScan("com.zennovan.**")
public class AutoCompentScan {
}
