package com.galbetia.service;

import com.galbetia.common.ACDeviceMsg;
import com.galbetia.common.ACDeviceShareCode;
import com.galbetia.common.ACDeviceUser;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACPayloadCallback;
import com.galbetia.common.ACUserDevice;

import java.util.List;

/**
 * Binding between users and devices; a device has exactly one owner plus any users it has been
 * shared with.
 */
public interface ACBindMgr {
	/**
	 * 列出用户下的所有绑定设备，注意设备必须是run过才行
	 * 
	 * @param userToken
	 * @return
	 * @throws Exception
	 * @deprecated
	 */
	@Deprecated
	List<ACUserDevice> listDevices(long userToken) throws Exception;

	/**
	 * 列出设备绑定的所有用户
	 * 
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	List<ACDeviceUser> listUsers(long deviceId) throws Exception;

	/**
	 * 修改设备名称
	 * 
	 * @param subDomainName
	 * @param userToken
	 * @param deviceName
	 * @param deviceId
	 * @throws Exception
	 */
	void changeName(String subDomainName, long userToken, String deviceName, long deviceId) throws Exception;

	/**
	 * 设备自绑定
	 * 
	 * @param subDomainName
	 * @param deviceName
	 * @param authenticationCode
	 * @param userToken
	 * @return
	 * @throws Exception
	 */
	ACUserDevice bindDevice(String subDomainName, String deviceName, String authenticationCode, long userToken)
			throws Exception;

	/**
	 * 设备无owner绑定
	 * 
	 * @param subDomainName
	 * @param deviceName
	 * @param authenticationCode
	 * @param userToken
	 * @return
	 * @throws Exception
	 */
	ACUserDevice bindDeviceWithoutOwner(String subDomainName, String deviceName, String authenticationCode,
			long userToken) throws Exception;

	/**
	 * 获取绑定码
	 * 
	 * @param userToken
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	String getShareCode(long userToken, long deviceId) throws Exception;

	/**
	 * 获取绑定码
	 * 
	 * @param deviceId
	 * @param userToken
	 * @param expire
	 * @return
	 * @throws Exception
	 */
	String getShareCode(long deviceId, long userToken, long expire) throws Exception;

	/**
	 * 获取设备授权码(永久授权码)
	 *
	 * @param operatorId
	 * @param deviceId
	 * @param expire 授权码过期时间
	 * @return
	 * @throws Exception
	 */
	ACDeviceShareCode fetchDeviceShareCode(long operatorId, long deviceId, long expire) throws Exception;

	/**
	 * 更新设备授权码(不会改变永久设备授权码)
	 *
	 * @param operatorId
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	ACDeviceShareCode refreshDeviceShareCode(long operatorId, long deviceId, long expire) throws Exception;

	/**
	 * 通过绑定码来绑定设备
	 * 
	 * @param shareCode
	 * @param userToken
	 * @return
	 * @throws Exception
	 */
	ACUserDevice bindDeviceWithShareCode(String shareCode, long userToken) throws Exception;

	/**
	 * owner将设备分享给用户
	 * 
	 * @param deviceId
	 * @param account
	 * @param userToken
	 * @throws Exception
	 */
	void bindDeviceWithUser(long deviceId, String account, long userToken) throws Exception;

	/**
	 * owner将设备分享给用户
	 * 
	 * @param deviceId
	 * @param userId
	 * @param operatorId
	 * @throws Exception
	 */
	void bindDeviceWithUser(long deviceId, long userId, long operatorId) throws Exception;

	/**
	 * 解绑设备
	 *
	 * @param subDomainName
	 * @param deviceId
	 * @param userToken
	 * @throws Exception
	 */
	void unbindDevice(String subDomainName,long deviceId, long userToken) throws Exception;

	/**
	 * owner将设备解除绑定给用户
	 * 
	 * @param deviceId
	 * @param userId
	 * @param operatorId
	 * @throws Exception
	 */
	void unbindDeviceWithUser(long deviceId, long userId, long operatorId) throws Exception;

	/**
	 * 设备更换绑定用户
	 * 
	 * @param deviceId
	 * @param userToken
	 * @throws Exception
	 */
	void changeOwner(long deviceId, long userToken) throws Exception;

	/**
	 * 设备更换绑定
	 * 
	 * @param deviceId
	 * @param userToken
	 * @param subDomainName
	 * @param deviceName
	 * @throws Exception
	 */
	void changeDevice(long deviceId, long userToken, String subDomainName, String deviceName) throws Exception;

	/**
	 * 判断设备是否在线
	 * 
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	boolean isDeviceOnline(long deviceId) throws Exception;

	/**
	 * 判断设备是否在线
	 * 
	 * @param subDomainName
	 * @param deviceName
	 * @return
	 * @throws Exception
	 */
	boolean isDeviceOnline(String subDomainName, String deviceName) throws Exception;

	/**
	 * 判断设备是否被绑定
	 * 
	 * @param subDomainName
	 * @param deviceName
	 * @return
	 * @throws Exception
	 */
	boolean isDeviceBound(String subDomainName, String deviceName) throws Exception;

	/**
	 * 判断设备是否被用户绑定此用户
	 * 
	 * @param userId
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	boolean isDeviceBoundByUser(long userId, long deviceId) throws Exception;

	/**
	 * 判断设备是否被用户绑定此用户
	 * 
	 * @param userId
	 * @param subDomainName
	 * @param deviceName
	 * @return
	 * @throws Exception
	 */
	boolean isDeviceBoundByUser(long userId, String subDomainName, String deviceName) throws Exception;

	/**
	 * 获取设备ID
	 * 
	 * @param deviceName
	 * @param subDomainName
	 * @return
	 * @throws Exception
	 */
	long getDeviceId(String subDomainName, String deviceName) throws Exception;

	/**
	 * 获取设备在绑定表中的信息，包括所有者的用户ID(每个设备只有一个ownerId)；
	 * 如需判断设备是否被用户绑定，请调用 ‘isDeviceBoundByUser’ 函数。
	 * 
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	ACUserDevice getUserDevice(long deviceId) throws Exception;

	/**
	 * 給設備加备注 property的入參只要key和value值就行，其他多余项省略。备注暂时只能被owner获取
	 * 
	 * @param deviceId
	 * @param userId
	 * @param property
	 * @throws Exception
	 */
	void setDeviceProfile(long deviceId, long userId, ACObject property) throws Exception;

	/**
	 * 获取设备的备注信息
	 * 
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	ACObject getDeviceProfile(long deviceId) throws Exception;

	/**
	 * 给设备发送rpc请求信息
	 * 
	 * @param deviceId
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	ACDeviceMsg sendToDevice(String subDomainName, long deviceId, ACDeviceMsg msg, long timeout) throws Exception;

	/**
	 * 异步给设备发送rpc请求信息
	 *
	 * @param deviceId
	 * @param msg
	 * @throws Exception
	 */
	void sendToDevice(String subDomainName, long deviceId, ACDeviceMsg msg, long timeout, ACPayloadCallback<ACDeviceMsg> callback) throws Exception;

	/**
	 * deviceName不带subDomain
	 * 
	 * @param deviceName
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	ACDeviceMsg sendToDevice(String subDomainName, String deviceName, ACDeviceMsg msg, long timeout) throws Exception;

	/**
	 * 异步给设备发送rpc请求信息
	 *
	 * @param deviceName
	 * @param msg
	 * @throws Exception
	 */
	void sendToDevice(String subDomainName, String deviceName, ACDeviceMsg msg, long timeout, ACPayloadCallback<ACDeviceMsg> callback) throws Exception;

	/**
	 * 获取子域下绑定的设备的数量
	 * 
	 * @param subDomain
	 * @return
	 * @throws Exception
	 * @deprecated
	 */
	@Deprecated
	ACObject getDeviceCount(String subDomain) throws Exception;

	/**
	 * 获取子域下所有绑定的设备的数量
	 *
	 * @param subDomain
	 * @return
	 * @throws Exception
	 */
	long getBindCount(String subDomain) throws Exception;

	/**
	 * 根据offset和limit获取子域下绑定的设备列表
	 *
	 * @param subDomain
	 * @return
	 * @throws Exception
	 */
	List<ACUserDevice> getAllDevices(String subDomain, long offset, long limit) throws Exception;

	/**
	 * 获取用户绑定设备的数量
	 */
	long getDeviceCountOfUser(String subDomain, long userId) throws Exception;

	/**
	 * 获取用户绑定的设备列表
	 */
	List<ACUserDevice> getDevicesOfUser(String subDomain, long userId, long offset, long limit) throws Exception;

	/**
	 * 获取用户绑定的设备列表(包含设备名称、设备备注等信息)
	 */
	List<ACObject> getDevicesOfUserExt(String subDomain, long userId, long offset, long limit) throws Exception;

}
