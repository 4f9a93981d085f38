/*
 * Constant dotted keys naming fields: seven under the "user." prefix and fifteen under "device.".
 * The class holds only these strings. Each value is a literal, so its exact spelling and casing
 * are what a string comparison sees.
 */
package com.galbetia.common;

public class ACOSSFieldAlias {
    public static final String USER_UID = "user.uID";                                                   // 用户Id
    public static final String USER_EMAIL = "user.email";                                               // Email
    public static final String USER_PHONE = "user.phone";                                               // 电话
    public static final String USER_CREATE_TIME = "user.createTime";                                     // 用户创建时间
    public static final String USER_OPEN_ID = "user.openID";                                             // 第三方账号
    public static final String USER_OPEN_ID_TYPE = "user.openIDType";                                   // 第三方账号类型
    public static final String USER_UID_IN_THIRD_ACCOUNT = "user.uIDInThirdAccount";                    // 第三方账号用户Id
    public static final String DEVICE_PHYSICAL_ID = "device.physicalID";                                // 设备物理Id
    public static final String DEVICE_LOGIC_ID = "device.logicID";                                      // 逻辑Id
    public static final String DEVICE_ONLINE_STATUS = "device.onlineStatus";                             // 在线状态
    public static final String DEVICE_ACTIVE_STATUS = "device.activeStatus";                             // 激活状态
    /**
     * These two values keep upper-case abbreviations, unlike the lower-camel style of the other
     * keys.
     */
    public static final String DEVICE_MCU_VERSION = "device.MCUVersion";                                 // MCU版本
    public static final String DEVICE_MOD_VERSION = "device.MODVersion";                                 // MOD版本
    public static final String DEVICE_ACTIVE_TIME = "device.activeTime";                                 // 激活时间
    public static final String DEVICE_LAST_ONLINE_TIME = "device.lastOnlineTime";                        // 最近在线时间
    public static final String DEVICE_BIND_STATE = "device.bindState";                                   // 绑定状态
    public static final String DEVICE_BIND_TIME = "device.bindTime";                                     // 最近绑定时间
    public static final String DEVICE_ADMIN_ID = "device.adminID";                                       // 绑定的管理员Id
    public static final String DEVICE_USER_ID = "device.userID";                                         // 绑定的共享Id
    /**
     * These keys extend a base key with a suffix, so they stay distinct strings from
     * device.physicalID and device.logicID.
     */
    public static final String DEVICE_PHYSICAL_ID_IN_BIND_INFO = "device.physicalIDInBindInfo";        // 绑定设备物理Id
    public static final String DEVICE_LOGIC_ID_IN_FAULT_INFO = "device.logicIDInFaultInfo";      // 故障逻辑Id
    /**
     * The constant name and its value order the words differently, so search by the value when
     * tracing where it is used.
     */
    public static final String DEVICE_FAULT_CURRENT_STATUS  = "device.currentFaultStatus";       // 目前是否有故障
}
