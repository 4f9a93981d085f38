package com.galbetia.service;

import com.galbetia.common.ACAccount;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACThirdPlatform;

import java.util.List;

/**
 * Account operations scoped by the ACContext the manager was obtained with.
 */
public interface ACAccountMgr {

	/**
	 * 获取用户id
	 * 
	 * @param accountName
	 * @return
	 * @throws Exception
	 */
	long getIdByAccount(String accountName) throws Exception;

	/**
	 * 请注意，因为手机验证码和上次请求验证码的时间有关，请同一个账号获取验证码和 验证码校验之间尽可能缩少其他请求。
	 * 验证码类型包含：VERIFY_TYPE_PHONE, VERIFY_TYPE_EMAIL,
	 * VERIFY_TYPE_OLD_PHONE_CHANGE, VERIFY_TYPE_NEW_PHONE_CHANGE,
	 * VERIFY_TYPE_EMAIL_CHANGE ，如果是需要用户登录的类型--3,4,5,需要带用户token VERIFY_USER_TOKEN
	 * 
	 * @param account
	 * @param type
	 * @return
	 * @throws Exception
	 */
	String getVerifyCode(String account, long type) throws Exception;

	/**
	 * 请注意，因为手机验证码和上次请求验证码的时间有关，请同一个账号获取验证码和 验证码校验之间尽可能缩少其他请求。
	 * 验证码类型包含：VERIFY_TYPE_PHONE, VERIFY_TYPE_EMAIL,
	 * VERIFY_TYPE_OLD_PHONE_CHANGE, VERIFY_TYPE_NEW_PHONE_CHANGE,
	 * VERIFY_TYPE_EMAIL_CHANGE ，如果是需要用户登录的类型--3,4,5,需要带用户token VERIFY_USER_TOKEN
	 * 
	 * @param account
	 * @param verifyCodeType
	 * @param userToken
	 * @throws Exception
	 */
	void sendVerifyCode(String account, long verifyCodeType, long userToken) throws Exception;

	/**
	 * 校验验证码，只能判断时间上是最新的一个。
	 * 
	 * @param account
	 * @param verifyCode
	 * @return
	 * @throws Exception
	 */
	boolean checkVerifyCode(String account, String verifyCode) throws Exception;

	/**
	 * 用账号，密码以及验证码进行注册，其中账号可以是手机或者邮箱，密码是必填的，userName是昵称，选填。 如果需要修改昵称，请用changeNickName
	 * 如果需要修改手机号或者邮件，请用changePhone和changeEmail接口 prefix：如果内容为手机号注册，则需带86+或者带国家代码
	 * 
	 * @param account
	 * @param password
	 * @param prefix
	 * @param verifyCode
	 * @param userName
	 * @return
	 * @throws Exception
	 */
	ACAccount register(String userName, String password, String prefix, String account, String verifyCode)
			throws Exception;

	/**
	 * 用账号和密码登录系统，其中accountName可以为手机号或邮箱
	 * 
	 * @param accountName
	 * @param password
	 * @return
	 * @throws Exception
	 */
	ACAccount login(String accountName, String password) throws Exception;

	/**
	 * 获取指定用户信息
	 * 
	 * @param userToken
	 * @return
	 */
	ACAccount getAccountInfo(long userToken) throws Exception;

	/**
	 * 创建用户profile
	 * 
	 * @param userToken
	 * @param profile
	 *            加这个键值表示该用户第一次登录：FIRST_LOGIN
	 * @throws Exception
	 */
	void setUserProfile(long userToken, ACObject profile) throws Exception;

	/**
	 * 获取用户的json列表
	 * 
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	List<ACObject> listUserProfiles(long offset, long limit) throws Exception;

	/**
	 * 根据存的用户id列表，获取相应的用户profiles
	 * 
	 * @param userIds
	 * @return
	 * @throws Exception
	 */
	List<ACObject> getProfilesByUserList(List<Long> userIds) throws Exception;

	/**
	 * 根据用户的id获取指定的用户profile
	 * 
	 * @param userToken
	 * @return
	 * @throws Exception
	 */
	ACObject getUserProfileById(long userToken) throws Exception;

	/**
	 * 获取完整的用户信息，包含用户信息和用户profile
	 * 
	 * @param userToken
	 * @return
	 */
	ACObject getWholeUserProfileById(long userToken) throws Exception;

	/**
	 * 获取完整的用户信息，包含用户信息和用户profile
	 * 
	 * @param accountName
	 * @return
	 */
	ACObject getWholeUserProfileByAccount(String accountName) throws Exception;

	/**
	 * 获取用户数量
	 * 
	 * @return
	 */
	long getAccountCount() throws Exception;

	/**
	 * 获取用户数量
	 * 
	 * @param subDomain
	 * @return
	 */
	long getAccountCount(String subDomain) throws Exception;

	/**
	 * 列出用户列表
	 * 
	 * @param offset
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	List<ACAccount> listAllAccounts(long offset, long limit) throws Exception;

	/**
	 * 列出用户列表
	 * 
	 * @param offset
	 * @param limit
	 * @param subDomain
	 * @return
	 * @throws Exception
	 */
	List<ACAccount> listAllAccounts(long offset, long limit, String subDomain) throws Exception;

	/**
	 * 根据用户的Id获取指定的用户列表
	 * 
	 * @param userIds
	 * @return
	 */
	List<ACAccount> getAccountsByIds(List<Long> userIds) throws Exception;

	/**
	 * 根据第三方平台的OpenId来注册,第三方平台包含微信、支付宝
	 * 
	 * @param platform
	 * @param openId
	 * @return
	 * @throws Exception
	 */
	ACAccount registerWithOpenId(ACThirdPlatform platform, String openId) throws Exception;

	/**
	 * 根据第三方平台的OpenId来注册,第三方平台包含微信、支付宝 同时修改用户的后台的昵称
	 *
	 * @param platform
	 * @param openId
	 * @return
	 * @throws Exception
	 */
	ACAccount registerWithOpenId(ACThirdPlatform platform, String openId, String nickName) throws Exception;

	/**
	 * 使用第三方openId来登录
	 * 
	 * @param platform
	 * @param openId
	 * @return
	 * @throws Exception
	 */
	ACAccount loginWithOpenId(ACThirdPlatform platform, String openId) throws Exception;

	/**
	 * 获取用户的第三方openId
	 * 
	 * @param platform
	 * @param userToken
	 * @return
	 */
	String getUserOpenId(ACThirdPlatform platform, long userToken) throws Exception;

	/**
	 * 修改用户手机号
	 * 
	 * @param userToken
	 * @param prefix
	 * @param newPhone
	 * @param verifyCode
	 * @throws Exception
	 */
	void changePhone(long userToken, String prefix, String newPhone, String verifyCode) throws Exception;

	/**
	 * 修改用户邮件
	 * 
	 * @param userToken
	 * @param newEmail
	 * @param verifyCode
	 * @throws Exception
	 */
	void changeEmail(long userToken, String newEmail, String verifyCode, String newVerifyCode) throws Exception;

	/**
	 * 用用户的id或账号来重置它的密码
	 * 
	 * @param accountName
	 * @param newPassword
	 * @param userToken
	 * @throws Exception
	 */
	void changePassword(String accountName, String newPassword, long userToken) throws Exception;

	/**
	 * 修改用户后台的昵称
	 * 
	 * @param userToken
	 * @param newNickName
	 * @throws Exception
	 */
	void changeNickName(long userToken, String newNickName) throws Exception;

	/**
	 * 更新用户token
	 * 
	 * @param usertoken
	 * @throws Exception
	 */
	void updateUserToken(ACAccount usertoken) throws Exception;

	/**
	 * 重置密码
	 * 
	 * @param userToken
	 * @param accountName
	 * @param newPassword
	 * @param verifyCode
	 * @throws Exception
	 */
	void resetPassword(long userToken, String accountName, String newPassword, String verifyCode) throws Exception;

	/**
	 * 用用户的id或账号来重置它的密码
	 * 
	 * @param accountName
	 * @param newPassword
	 * @param verifyCode
	 * @throws Exception
	 */
	void resetPassword(String accountName, String newPassword, String verifyCode) throws Exception;

	/**
	 * 用第三方平台的id来获取用户信息
	 * 
	 * @param platform
	 * @param openId
	 * @param defaultValue
	 * @return
	 * @throws Exception
	 */
	ACAccount getAccountByOpenId(ACThirdPlatform platform, String openId, String defaultValue) throws Exception;

	/**
	 * 根据用户id让用户的token在配置的expire时间期限之前过期
	 */
	void freezeAccount(long userId) throws Exception;

	/**
	 * 恢复该用户的freeze状态，使token过期周期恢复正常
	 */
	void unfreezeAccount(long userId) throws Exception;

}
