/*
 * Empty marker interface with no methods, which the abstract Tableau monitor base implements.
 */
package com.didichuxing.dps.monitor.service.core;

public interface SessionCoreServiceSupport {

}
