/*
 * Base for scheduled jobs. setEnv stores the AC and copies the developer id, major domain and
 * service version numbers from its configuration into protected fields, so setEnv must be called
 * before run for subclasses to see them.
 */
package com.galbetia.service;

import com.galbetia.common.ACConfiguration;

public abstract class ACCronJob {

    protected AC ac;
    protected long developerId;
    protected String majorDomain;
    protected int majorVersion;
    protected int minorVersion;
    protected int patchVersion;

    public final void setEnv(AC ac) {
        this.ac = ac;
        // Throws ClassCastException if getACConfig returns anything other than an ACConfiguration.
        ACConfiguration acConfig =  (ACConfiguration) ac.getACConfig();
        this.developerId = acConfig.getDeveloperId();
        this.majorDomain = acConfig.getMajorDomain();
        this.majorVersion = acConfig.getServiceMajorVersion();
        this.minorVersion = acConfig.getServiceMinorVersion();
        this.patchVersion = acConfig.getServicePatchVersion();
    }

    public final AC getAc() {
        return ac;
    }

    public abstract int run() throws Exception;
}
