package com.galbetia.service;

/**
 * Test-only binding calls that skip the owner checks of ACBindMgr.
 */
public interface ACBindMgrForTest extends ACBindMgr {
	/**
	 * 设备改名
	 * 
	 * @param deviceId
	 * @param deviceName
	 * @throws Exception
	 */
	void changeDevice(long deviceId, String deviceName) throws Exception;

	/**
	 * owner将设备分享给用户
	 * 
	 * @param deviceId
	 * @param accountName
	 * @throws Exception
	 */
	void bindDeviceWithUser(long deviceId, String accountName) throws Exception;

	/**
	 * owner将设备解除绑定给用户
	 * 
	 * @param deviceId
	 * @param userToken
	 * @throws Exception
	 */
	void unbindDeviceWithUser(long deviceId, long userToken) throws Exception;

	/**
	 * userId解绑所有设备
	 * 
	 * @param userId
	 * @throws Exception
	 */
	void unbindUser(long userId) throws Exception;

	/**
	 * 删除所有设备的绑定
	 * 
	 * @throws Exception
	 */
	void cleanAll() throws Exception;
}
