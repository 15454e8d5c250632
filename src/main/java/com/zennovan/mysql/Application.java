/*
 * Starts the Spring Boot application, whose context picks up the partition components in this
 * package tree.
 */
package com.zennovan.mysql;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {


	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

}
