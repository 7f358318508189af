/*
 * Obtains and keeps a Tableau web session. When custom session beans are allowed, the session
 * comes straight from configuration. Otherwise a Selenium robot signs in through the login form
 * with the configured user and collects the session cookies. Each robot sign-in is kept for a
 * minute in a per-user cache. refreshSession runs at startup, then hourly on a private timer, and
 * also after a 401. It fetches a session, tests it against the projects API and only then
 * publishes it as the cached session that getSessionBean hands out. Robot sign-in and refresh are
 * both synchronized on this bean, so sign-ins never overlap.
 */
package com.didichuxing.dps.monitor.service.core.tableau;

import com.alibaba.fastjson.JSONObject;
import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.common.lang.Assert;
import com.didichuxing.dps.common.support.log.Logs;
import com.didichuxing.dps.common.support.template.ServiceId;
import com.didichuxing.dps.monitor.service.common.bean.DidiUser;
import com.didichuxing.dps.monitor.service.common.bean.TableauSessionBean;
import com.didichuxing.dps.monitor.service.common.exception.RobotException;
import com.didichuxing.dps.monitor.service.common.utils.robot.SeleniumRobot;
import com.didichuxing.dps.monitor.service.remote.apollo.SecureApolloConfig;
import com.didichuxing.dps.monitor.service.remote.apollo.TableauApolloConfig;
import com.didichuxing.dps.monitor.service.remote.tableau.TableauServiceFacade;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
// the first refresh starts with the bean: the Apollo values it reads must be bound by then
@DependsOn({"adminApolloConfig", "tableauApolloConfig", "secureApolloConfig", "dpsMonitorCommonConfig"})
public class TableauSessionCoreService extends AbstractTableauMonitorService implements InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableauSessionCoreService.class);

    // Last session the robot built. It is returned as a fallback when a later sign-in lacks the
    // key cookies, so it can be stale, or null if no sign-in has ever succeeded.
    private volatile TableauSessionBean latestSession = null;

    // Holds at most one entry and drops it one minute after its last read. Robot calls within that
    // minute reuse the last sign-in instead of opening a browser, and signing in as a second user
    // name evicts the first.
    Cache<String, TableauSessionBean> sessionCache = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.MINUTES)
            .maximumSize(1)
            .concurrencyLevel(10).build();

    // Session that refreshSession last proved to work. Until the first successful refresh it is
    // null, and every getSessionBean(true) call goes on to the robot.
    private volatile TableauSessionBean tableauSessionCache;
    // One thread, so scheduled refreshes run one after another on it.
    private ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    @Autowired
    private TableauServiceFacade tableauServiceFacade;

    public TableauSessionBean getSessionBean(){
        return getSessionBean(true);
    }

    // Order of precedence: the configured session first, then the proven cache when allowed, then
    // a robot sign-in that waits up to 60 s for the login page. Failures raise an alert and are
    // rethrown to the caller.
    public TableauSessionBean getSessionBean(boolean allowingCache){
        if(TableauApolloConfig.allow_session_bean_custom){
            return TableauApolloConfig.tableau_session_conf;
        }
        if(allowingCache && tableauSessionCache != null){
            return tableauSessionCache;
        }
        try {
            return getTableauSessionByRobot(SecureApolloConfig.sessionDidiUser(), TableauApolloConfig.tableau_robot_visit_page, 60, TimeUnit.SECONDS);
        } catch (RobotException e) {
            notifyHelper.error(e, "get session robot exception[{}]", e.getMessage());
            throw e;
        } catch (Exception e) {
            notifyHelper.error(e, "get session unexpected exception", e.getMessage());
            throw e;
        }
    }


    // Returns the cached session for the user while it is still present. Otherwise it drives a
    // browser through the login form. It returns null when the login times out, and it returns the
    // previous session, possibly null, when the key cookies are missing.
    public synchronized TableauSessionBean getTableauSessionByRobot(DidiUser didiUser, String targetPageUrl, long timeout, TimeUnit timeUnit) throws RobotException {
        Assert.notNull(didiUser, "require[didiUser]");
        TableauSessionBean result = sessionCache.getIfPresent(didiUser.getUserName());
        if (result != null) {
            return result;
        }
        return SeleniumRobot.execute(driver -> {
            // The timeout applies only to waiting for the username field. The wait after
            // submitting is fixed at 10 seconds.
            WebDriverWait wait = new WebDriverWait(driver, timeUnit.toSeconds(timeout));
            driver.get(targetPageUrl);
            wait.until(ExpectedConditions.presenceOfElementLocated(By.cssSelector("input[id=username]")));
            // 登陆表单
            WebElement usernameEl = driver.findElement(By.id("username"));
            usernameEl.sendKeys(didiUser.getUserName());

            WebElement passwordEl = driver.findElement(By.id("password"));
            passwordEl.sendKeys(didiUser.getPassword());

            driver.findElement(By.cssSelector("div.submit")).click();
            WebDriverWait loginWait = new WebDriverWait(driver, 10);
            try {
                // The login counts as done once the browser is back on the target page URL.
                loginWait.until(webDriver -> webDriver.getCurrentUrl().contains(targetPageUrl));
            } catch (TimeoutException e) {
                notifyHelper.error("登录超时，用户名或密码错误/过期，请确认，用户名[{}]", didiUser.getUserName());
                // No session comes out of a timed-out login, so the caller receives null.
                return null;
            }
            // A new session needs the XSRF-TOKEN and workgroup_session_id cookies; without them the
            // previous session, possibly null, is returned and only cookie names are reported.
            if (!CollectionUtils.isEmpty(driver.manage().getCookies())
                    && driver.manage().getCookieNamed("XSRF-TOKEN") != null
                    && driver.manage().getCookieNamed("workgroup_session_id") != null) {
                TableauSessionBean sessionBean = new TableauSessionBean();
                sessionBean.setCookies(driver.manage().getCookies());
                sessionBean.setXsrfToken(driver.manage().getCookieNamed("XSRF-TOKEN").getValue());
                sessionBean.setWorkgroupSessionId(driver.manage().getCookieNamed("workgroup_session_id").getValue());
                Logs.info(LOGGER, "session expire, refresh success");
                // Stored before caching so that a later sign-in without the key cookies can fall
                // back to it.
                latestSession = sessionBean;
                sessionCache.put(didiUser.getUserName(), sessionBean);
                return sessionBean;
            } else {
                // This branch also covers an empty cookie set, and then the report is built from
                // an empty set.
                Set<Cookie> cookies = Optional.ofNullable(driver.manage().getCookies()).orElseGet(HashSet::new);
                // only cookie names are reported, the values are session secrets
                cookies.forEach(c -> Logs.info(LOGGER, "session-cookie-key[{}]", c.getName()));
                notifyHelper.error("session获取缺失关键cookie， 当前cookie[{}]", cookies.stream().map(Cookie::getName).collect(Collectors.joining(";")));
                return latestSession;
            }
        });
    }

    // Skips the proven cache but not the robot's one-minute cache, so a refresh soon after a
    // sign-in reuses that sign-in. A 401 alerts that the credentials are wrong and keeps the old
    // cache. Other failures leave the cache untouched. Sign-in exceptions were already alerted by
    // getSessionBean and are only logged here.
    public synchronized void refreshSession() {
        ServiceId serviceId = ServiceId.create(this, "refreshSession");
        try {
            TableauSessionBean tableauSessionBean = getSessionBean(false);
            HttpResult<JSONObject> httpResult = tableauServiceFacade.getProjects(tableauSessionBean);
            if(isUnAuthorized(httpResult)){
                notifyHelper.error("Session自动获取用户名或密码错误/过期，请确认后更新，用户名[{}]", SecureApolloConfig.sessionDidiUser().getUserName());
                return;
            }
            if(httpResult.isSuccess()) {
                tableauSessionCache = tableauSessionBean;
            }
        } catch (Exception e) {
            Logs.error(e, LOGGER, serviceId);
        }
    }

    // refreshes the session right away and then every hour
    @Override
    public void afterPropertiesSet() throws Exception {
        // The first run starts at once on the timer thread, so bean startup does not wait for the
        // browser sign-in.
        timer.scheduleAtFixedRate(this::refreshSession, 0L, 1L, TimeUnit.HOURS);
    }

    // stops the hourly refresh; one already running finishes
    @Override
    public void destroy() throws Exception {
        timer.shutdown();
    }
}
