/*
 * Marker interface with no members, giving request objects a common type.
 */
package com.didichuxing.dps.common.request;

public interface ApiRequest {
}
