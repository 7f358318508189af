/*
 * Replaces Spring's default single-threaded scheduler with a 50-thread pool for @Scheduled tasks.
 * Saturation and task failures are reported as alerts through notifyHelper.
 */
package com.didichuxing.dps.monitor.starter.configuration;

import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@EnableScheduling
@Configuration
public class ScheduleConfigure implements SchedulingConfigurer {

    private NotifyHelper notifyHelper = new NotifyHelper(new AdminApolloConfig());

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(50);
        scheduler.setThreadNamePrefix("dps-monitor-scheduler-pool-");
        // On rejection, it alerts and then runs the task on the calling thread, unless the
        // scheduler is shut down.
        scheduler.setRejectedExecutionHandler((r, e) -> {
            notifyHelper.error("task线程池满，请及时调整参数");

            if (!e.isShutdown()) {
                r.run();
            }
        });
        // Exceptions thrown by scheduled tasks come here. They are wrapped and reported, and never
        // rethrown.
        scheduler.setErrorHandler(t -> {
            notifyHelper.error(new Exception(t), "定时任务线程池错误，请关注, message[{}]", t.getMessage());
        });
        // The scheduler is created with new and is not a bean, so Spring will not initialize it.
        // Without this call it has no executor to run tasks.
        scheduler.initialize();

        taskRegistrar.setTaskScheduler(scheduler);
    }
}
