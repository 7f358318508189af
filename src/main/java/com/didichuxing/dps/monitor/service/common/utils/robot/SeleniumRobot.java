/*
 * Runs browser automation jobs. execute starts a fresh headless Chrome through chromedriver and
 * passes it to the caller's function. Any exception comes back wrapped in a RobotException, and
 * the finally block quits the browser whatever happened. quit accepts a driver that never started.
 * cleanSelenium separately kills leftover chromedriver and driven-browser processes through bash,
 * so it needs a host with bash, ps, grep, awk and xargs.
 */
package com.didichuxing.dps.monitor.service.common.utils.robot;

import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.monitor.service.common.exception.RobotException;
import com.didichuxing.dps.monitor.service.common.utils.ShellExecutor;

import java.util.function.Function;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 浏览器机器人：每次执行启动一个无界面Chrome（chromedriver从PATH查找），执行完即退出
 */
public class SeleniumRobot {

    private static final Logger LOGGER = LoggerFactory.getLogger(SeleniumRobot.class);

    /**
     * Any failure, the browser start included, comes back as a RobotException; the browser is
     * quit on every path.
     */
    public static <R> R execute(Function<WebDriver, R> function) throws RobotException {
        WebDriver driver = null;
        try {
            // The driver is created inside the try, so a failed launch is wrapped too and the
            // finally block still runs, with the driver null.
            driver = newChromeDriver();
            return function.apply(driver);
        } catch (Exception ex) {
            throw new RobotException(ex, "selenium robot execute exception[{}]", ex.getMessage());
        } finally {
            quit(driver);
        }
    }

    private static WebDriver newChromeDriver() {
        ChromeOptions options = new ChromeOptions();
        // These flags let Chrome start on a server with no display, no GPU and a small /dev/shm,
        // and without background network traffic.
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                "--disable-background-networking");
        DesiredCapabilities capabilities = DesiredCapabilities.chrome();
        capabilities.setCapability(ChromeOptions.CAPABILITY, options);
        // chromedriver in W3C mode reads the options only under this name
        capabilities.setCapability("goog:chromeOptions", options);
        return new ChromeDriver(capabilities);
    }

    /**
     * Quits the browser if it started; a failure to quit is logged.
     */
    private static void quit(WebDriver driver) {
        try {
            if (driver != null) {
                driver.quit();
            }
        } catch (Exception ex) {
            Logs.error(ex, LOGGER, "quit webdriver exception");
        }
    }

    /**
     * 杀掉残留的chromedriver和它启动的浏览器进程
     */
    public static void cleanSelenium() {
        ServiceId serviceId = ServiceId.create(SeleniumRobot.class, "cleanSelenium");
        try {
            Logs.info(LOGGER, "execute selenium cleaner start...");
            // Kills processes whose command line holds test-type=webdriver, the browsers
            // chromedriver launched. grep -v grep drops the grep process itself, and xargs -r
            // skips kill when nothing matched.
            ShellExecutor.exec(LOGGER, "bash", "-c", "ps aux|grep test-type=webdriver|grep -v grep|awk '{print $2}'|xargs -r kill -9");
            ShellExecutor.exec(LOGGER, "bash", "-c", "ps aux|grep chromedriver|grep -v grep|awk '{print $2}'|xargs -r kill -9");
            Logs.info(LOGGER, "execute selenium cleaner over");
        } catch (Exception e) {
            // Exceptions from the cleanup are logged here and not thrown to the caller.
            Logs.error(e, LOGGER, serviceId, "exception");
        }
    }
}
