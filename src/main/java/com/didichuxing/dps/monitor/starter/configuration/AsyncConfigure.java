/*
 * Sets up Spring's async execution for the application. A thread-pool bean runs submitted tasks,
 * and a custom handler reports exceptions that escape @Async methods. Both the pool's rejection
 * handler and the exception handler send alerts through the one notifyHelper instance held by this
 * class. When the pool is saturated, the rejection handler runs the task on the calling thread.
 */
package com.didichuxing.dps.monitor.starter.configuration;

import com.alibaba.fastjson.JSON;
import com.didichuxing.dps.common.support.concurrent.AsyncTaskExecutor;
import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper;
import com.didichuxing.dps.monitor.service.remote.apollo.AdminApolloConfig;

import java.lang.reflect.Method;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@EnableAsync
@Configuration
public class AsyncConfigure extends AsyncConfigurerSupport {

    /**
     * The inner handler class is not static, so it uses this same instance.
     */
    private NotifyHelper notifyHelper = new NotifyHelper(new AdminApolloConfig());

    /**
     * Spring calls destroy on this executor when the context closes.
     */
    @Bean(destroyMethod = "destroy")
    public AsyncTaskExecutor getAsyncTaskExecutor() {
        return new AsyncTaskExecutor();
    }

    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
        ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
        // Threads beyond the 20 core threads are created only once the 5-slot queue is full. With
        // 20 busy threads and 5 queued tasks, the next task starts thread 21, up to 200 threads,
        // so about 225 tasks in flight before rejection.
        pool.setMaxPoolSize(200);
        pool.setCorePoolSize(20);
        pool.setQueueCapacity(5);
        pool.setKeepAliveSeconds(60);
        pool.setThreadNamePrefix("dps-monitor-task-pool-");
        // On rejection, it raises an alert and then runs the task on the submitting thread, unless
        // the pool is already shut down.
        pool.setRejectedExecutionHandler((r, e) -> {
            notifyHelper.error("async线程池满，请及时调整参数");

            if (!e.isShutdown()) {
                r.run();
            }
        });
        return pool;
    }

    @Bean
    public AsyncUncaughtExceptionHandler asyncUncaughtExceptionHandler() {
        return new CustomAsyncUncaughtExceptionHandler();
    }

    // @Async methods take their uncaught-exception handler from here, not from the bean alone
    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        // Inside a @Configuration class, this call goes through the proxy and returns the
        // singleton bean rather than a new handler.
        return asyncUncaughtExceptionHandler();
    }

    public class CustomAsyncUncaughtExceptionHandler implements AsyncUncaughtExceptionHandler {
        @Override
        public void handleUncaughtException(Throwable ex, Method method, Object... params) {
            // The throwable is wrapped in a new Exception, and the call arguments are serialized
            // to JSON with fastjson for the alert text.
            notifyHelper.error(new Exception(ex), "异步任务执行失败，方法[{}]，参数[{}]， 异常信息[{}]",
                    method.getName(), JSON.toJSONString(params), ex.getMessage());
        }
    }
}
