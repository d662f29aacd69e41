/*
 * Service whose work is all handled by a WorkServiceController.
 */
package com.obbedex.services.activity;

/**
 * Background service of the SDK (event upload, upgrade download and install, anti-addiction
 * report). WorkServiceController does the work.
 */
public class WorkService extends DelegatingService {
    /**
     * Each construction makes a new controller tied to this instance.
     */
    @Override
    public BaseServiceApi createDelegate() {
        // Runs from the base constructor, before this service is created.
        return new WorkServiceController(this);
    }
}
