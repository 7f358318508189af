/*
 * Grants permission to every user name, including null, without contacting anything.
 */
package com.didichuxing.dps.demo.service.remote.upm;

import org.springframework.stereotype.Service;

/**
 * UpmRemoteServiceFacade
 *
 */
@Service
public class UpmRemoteServiceFacade {
    public boolean permit(String userName){
        return true;
    }
}
