/*
 * Shared base for the Tableau services. It supplies the NotifyHelper, built over a new
 * TableauApolloConfig, that the MonitorCoreServiceSupport defaults use. It also tells whether an
 * HTTP result is a failed 401. Subclasses use the notifyHelper field directly and use the 401
 * check to decide that a session is no longer accepted.
 */
package com.didichuxing.dps.monitor.service.core.tableau;

import com.didichuxing.dps.common.http.result.HttpResult;
import com.didichuxing.dps.monitor.service.common.utils.NotifyHelper;
import com.didichuxing.dps.monitor.service.core.MonitorCoreServiceSupport;
import com.didichuxing.dps.monitor.service.core.SessionCoreServiceSupport;
import com.didichuxing.dps.monitor.service.remote.apollo.TableauApolloConfig;

public abstract class AbstractTableauMonitorService implements MonitorCoreServiceSupport, SessionCoreServiceSupport {

    /**
     * Each instance builds its own helper, and setNotifyHelper replaces it.
     */
    protected NotifyHelper notifyHelper = new NotifyHelper(new TableauApolloConfig());

    @Override
    public NotifyHelper getNotifyHelper() {
        return notifyHelper;
    }

    public void setNotifyHelper(NotifyHelper notifyHelper) {
        this.notifyHelper = notifyHelper;
    }

    protected boolean isUnAuthorized(HttpResult<?> httpResult){
        // A result that reports success never counts as unauthorized, whatever its status code.
        return !httpResult.isSuccess() && httpResult.getStatusCode() == 401;
    }
}
