/*
 * Bean built empty: each field keeps its default, 0 or null, until its setter runs.
 */
package com.galbetia.common;

/**
 * A device bound to a user.
 */
public class ACUserDevice {
    private long id;
    /**
     * owner and rootId are long ids that stay 0 until set.
     */
    private long owner;
    private String name;
    private String subDomain;
    private String physicalId;
    /**
     * The AES key is held as a plain string and is returned unchanged by its getter.
     */
    private String aesKey;
    private long rootId;
    /**
     * status is a bare int, and no values are defined for it here.
     */
    private int status;

    public ACUserDevice() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getOwner() { return owner; }
    public void setOwner(long owner) { this.owner = owner; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSubDomain() { return subDomain; }
    public void setSubDomain(String subDomain) { this.subDomain = subDomain; }
    public String getPhysicalId() { return physicalId; }
    public void setPhysicalId(String physicalId) { this.physicalId = physicalId; }
    public String getAesKey() { return aesKey; }
    public void setAesKey(String aesKey) { this.aesKey = aesKey; }
    public long getRootId() { return rootId; }
    public void setRootId(long rootId) { this.rootId = rootId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

}
