/*
 * Client for the account service: each operation builds an ACMsg with the shared context, an
 * operation name and its parameters, sends it through sendReq to the service named in the
 * configuration, and turns the reply into ACAccount objects, ACObject profiles, ids or counts. An
 * error reply is logged and rethrown as an ACServiceException, except in getUserOpenId and
 * setAccountOpenId, which only log and fall back. All calls on one instance share one context
 * object. Several methods write the target user id into it before sending, and that id stays there
 * for later requests unless the method puts the old one back. login and getAccountInfo make a
 * second listAllOpenIds request to fill in the account's linked third-party ids.
 */
package com.galbetia.cloudservice;

import com.galbetia.common.ACAccount;
import com.galbetia.common.ACConfig;
import com.galbetia.common.ACContext;
import com.galbetia.common.ACMsg;
import com.galbetia.common.ACObject;
import com.galbetia.common.ACServiceException;
import com.galbetia.common.ACThirdPlatform;
import com.galbetia.service.ACAccountMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户中心服务接口
 */
public class ACAccountManager implements ACAccountMgr {
	/**
	 * Used only for warnings about failed requests; each message includes resp.getErr() or the
	 * caught exception's message.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ACAccountManager.class);
	
	/**
	 * Supplies the service name and version used by sendReq, the service name set on two of the
	 * exceptions, and the major domain sent for the OTHER platform.
	 */
	protected ACConfig config = null;
	/**
	 * Transport that sendReq delegates to; every request in this class goes through it.
	 */
	protected ACClient client = null;
	/**
	 * Attached to every request. Its user id is mutable state shared across calls: setUserProfile,
	 * changePhone, changePassword, changeNickName and updateUserToken overwrite it, and
	 * getUserOpenId and setAccountOpenId swap it only for their own request.
	 */
	protected ACContext context = null;
	
	/**
	 * 构造ACAccountManager对象
	 * @param config 设置服务配置
	 * @param client 设置通信客户端
	 * @param context 设置服务上下文
	 */
	public ACAccountManager(ACConfig config, ACClient client, ACContext context) {
		// The three references are stored as given, with no null check, so a null argument is not
		// caught here.
		this.config = config;
		this.client = client;
		this.context = context;
	}
	
	/**
	 * 获取验证码
	 * @param account 设置登录账号
	 * @param timeout 设置验证码有效期
	 * @return 如果成功，返回验证码
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public String getVerifyCode(String account, long timeout) throws Exception {
		// Asks the service for a code for the account. The timeout is sent unchanged, with no unit
		// conversion or range check, and the code is read back from the reply's verifyCode field.
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getVerifyCode");
		req.put("account", account);
		req.put("timeout", timeout);
		
		ACMsg resp = this.sendReq(req);
		// On an error reply, the code, message and description are copied into an
		// ACServiceException tagged with the fixed name ac-account rather than the configured
		// service name.
		if (resp.isErr()) {
			logger.warn("getVerifyCode failed: " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		return resp.get("verifyCode");
	}
	
	/**
	 * 发送验证码到手机
	 * @param phone 设置接收验证码的手机号
	 * @param template 设置SMS模板ID
	 * @param timeout 设置验证码有效期
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void sendVerifyCode(String phone, long template, long timeout) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("sendVerifyCode");
		// The phone number goes under the key account, the same key that getVerifyCode and
		// checkVerifyCode use.
		req.put("account", phone);
		req.put("template", template);
		req.put("timeout", timeout);
		
		ACMsg resp = this.sendReq(req);
		// Success yields no value; only an error reply has an effect, and it surfaces as an
		// exception.
		if (resp.isErr()) {
			logger.warn("sendVerifyCode failed: " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}
	
	/**
	 * 验证验证码是否有效
	 * @param account 设置验证码对应的账号
	 * @param verifyCode 设置需要验证的验证码
	 * @return 如果成功，返回true表示验证码有效，否则表示无效
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public boolean checkVerifyCode(String account, String verifyCode) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("checkVerifyCode");
		req.put("account", account);
		req.put("verifyCode", verifyCode);
		
		ACMsg resp = this.sendReq(req);
		// Unlike most methods here, the exception is tagged with the configured account service
		// name instead of the literal ac-account.
		if (resp.isErr()) {
			logger.warn("checkVerifyCode failed: " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getAccountServiceName());
			throw serviceException;
		}

		// The result is the reply's valid flag; an error reply throws instead of returning false.
		return resp.getBoolean("valid");
	}

	/**
	 * 用户注册
	 * @param name 设置用户昵称
	 * @param email 设置用户邮箱，为null表示不设置邮箱
	 * @param phone 设置用户手机号，为null表示不设置手机号
	 * @param password 设置用户密码
	 * @param verifyCode 设置注册验证码
	 * @return 如果成功，返回新注册成功的用户信息及用于操作授权的accessToken
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount register(String name, String email, String phone, String password, String verifyCode) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("register");
		// email and phone are each optional, and a null value leaves that key out of the request.
		// password, verifyCode and nickName are put unconditionally.
		if (email != null) {
			req.put("email", email);
		}
		if (phone != null) {
			req.put("phone", phone);
		}
		req.put("password", password);
		req.put("verifyCode", verifyCode);
		req.put("nickName", name);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("register failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		// The new account is built from the reply alone: id, both tokens and their expirations.
		// Unlike login, no listAllOpenIds request follows, so the result carries no linked
		// third-party ids.
		ACAccount account = new ACAccount();
		account.setUid(resp.get("userId"));
		account.setToken(resp.get("token"));
		account.setTokenExpiration(resp.get("tokenExpire"));
		account.setEmail(resp.get("email"));
		account.setPhone(resp.get("phone"));
		account.setNickName(resp.get("nickName"));
		account.setRefreshToken(resp.get("refreshToken"));
		account.setRefreshTokenExpiration(resp.get("refreshTokenExpire"));
		
		return account;
	}

	/**
	 * 用户登录认证
	 * @param account 设置登录账号
	 * @param password 设置用户登录密码
	 * @return 如果成功，返回用户信息和用于操作授权的accessToken
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount login(String account, String password) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("login");
		req.put("account", account);
		req.put("password", password);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("login failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		ACAccount user = new ACAccount();
		user.setUid(resp.get("userId"));
		user.setToken(resp.get("token"));
		user.setTokenExpiration(resp.get("tokenExpire"));
		user.setEmail(resp.get("email"));
		user.setPhone(resp.get("phone"));
		user.setNickName(resp.get("nickName"));
		user.setRefreshToken(resp.get("refreshToken"));
		user.setRefreshTokenExpiration(resp.get("refreshTokenExpire"));
		// Second request, which fills in the user's linked third-party ids. It must come after
		// setUid because setAccountOpenId switches the context to that uid. Its failures are only
		// logged, so a successful login still returns the account.
		this.setAccountOpenId(user);

		return user;
	}

	/**
	 * 获取用户信息
	 * @param accountId 设置用户ID，须大于0
	 * @return 如果成功返回账号信息，未找到时返回null
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount getAccountInfo(long accountId) throws Exception{
		// Ids of zero or below are rejected before any request; for example, 0 throws
		// IllegalArgumentException without contacting the service.
		if (accountId <= 0) {
			throw new IllegalArgumentException("invalid parameter, account id should greater than 0.");
		}
		
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getAccount");
		req.put("userId", accountId);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getAccountInfo failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		ACObject accountObj = resp.get("account");
		// A success reply without an account object returns null instead of throwing, unlike the
		// error path above.
		if (accountObj == null) {
			logger.warn("get empty account info, account id[" + accountId + "]");
			return null;
		}
		
		ACAccount account = new ACAccount();
		// The uid comes from the argument, not the reply. No token fields are set, because only
		// email, phone and nickName are read from the account object.
		account.setUid(accountId);
		account.setEmail(accountObj.get("email"));
		account.setPhone(accountObj.get("phone"));
		account.setNickName(accountObj.get("nickName"));
		// Same openId lookup as in login, run for the requested user.
		this.setAccountOpenId(account);
		return account;
	}
	
	/**
	 * 根据账号信息获取用户ID
	 * @param account 设置用户账号，不可为空
	 * @return 如果成功，返回用户ID
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public long getIdByAccount(String account) throws Exception{
		// A null account throws NullPointerException from length(); an empty string throws
		// IllegalArgumentException before any request.
		if (account.length() <= 0) {
			throw new IllegalArgumentException("invalid parameter, account length should greater than 0.");
		}
		
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getIdByAccount");
		req.put("account", account);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getIdByAccount failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		// The reply's userId is unboxed to a primitive long, so a success reply whose userId is
		// null throws NullPointerException here.
		return resp.get("userId");
	}
	
	/**
	 * 获取系统中总的用户数量
	 * @return 如果成功，返回用户数量
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public long getAccountCount() throws Exception{
		return getAccountCount(null);
	}

	@Override
	public long getAccountCount(String subDomain) throws Exception{
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getAccountCount");
		req.put("subDomain", subDomain);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getAccountCount failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		// As in getIdByAccount, a null count fails on unboxing instead of returning 0.
		return resp.get("count");
	}
	
	
	/**
	 * 获取系统中的用户列表
	 * @param offset 设置查询起始偏移
	 * @param limit 设置查询用户数量
	 * @return 如果成功，返回用户信息列表（用户ID、邮箱、手机号、昵称）
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public List<ACAccount> listAllAccounts(long offset, long limit) throws Exception {
		return listAllAccounts(offset, limit, null);
	}

	@Override
	public List<ACAccount> listAllAccounts(long offset, long limit, String subDomain) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("listAllAccounts");
		req.put("subDomain", subDomain);
		// offset and limit are passed through; no bounds are checked here.
		req.put("offset", offset);
		req.put("limit", limit);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("listAllAccounts failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		List<ACObject> users = resp.get("accounts");
		// The list is presized to the reply's length. Each ACObject becomes an ACAccount holding
		// only id, email, phone and nickname, with tokens and openIds unset. A null accounts value
		// fails at size().
		ArrayList<ACAccount> accounts = new ArrayList<ACAccount>(users.size());
		for (ACObject item : users) {
			ACAccount account = new ACAccount();
			account.setUid(item.get("userId"));
			account.setEmail(item.get("email"));
			account.setPhone(item.get("phone"));
			account.setNickName(item.get("nickName"));
			accounts.add(account);
		}
		
		return accounts;
	}

	/**
	 * 获取指定用户ID列表对应的用户账号信息
	 * @param userList 设置用户ID列表
	 * @return 如果成功返回指定的用户账号信息列表
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public List<ACAccount> getAccountsByIds(List<Long> userList) throws Exception{
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getAccountsByIds");
		// All ids go in one request under the key userIds; an empty list is not short-circuited
		// here.
		req.put("userIds", userList);

		ACMsg resp = this.sendReq(req);
		// Like checkVerifyCode, this tags the exception with the configured service name.
		if (resp.isErr()) {
			logger.warn("getAccountsByIds failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName(config.getAccountServiceName());
			throw serviceException;
		}

		List<ACObject> users = resp.get("accounts");
		// Conversion mirrors listAllAccounts: one ACAccount per returned object, in reply order,
		// with the same four fields.
		ArrayList<ACAccount> accounts = new ArrayList<ACAccount>(users.size());
		for (ACObject item : users) {
			ACAccount account = new ACAccount();
			account.setUid(item.get("userId"));
			account.setEmail(item.get("email"));
			account.setPhone(item.get("phone"));
			account.setNickName(item.get("nickName"));
			accounts.add(account);
		}

		return accounts;
	}

	/**
	 * 设置用户信息
	 * @param userId 设置用户id
	 * @param userProfile 设置用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void setUserProfile(long userId, ACObject userProfile) throws Exception{
		ACMsg req = new ACMsg();
		// The target user travels in the context, not in the request body. So the context's user
		// id is overwritten first and is not restored afterwards.
		context.setUserId(userId);
		req.setContext(this.context);
		req.setName("setUserProfile");
		req.put("userProfile", userProfile);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("setUserProfile failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	/**
	 * 列出系统中用户信息列表
	 * @param offset 设置查询起始偏移
	 * @param limit 设置查询用户数量
	 * @return 如果成功，返回用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public List<ACObject> listUserProfiles(long offset, long limit) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("listUserProfiles");
		req.put("offset", offset);
		req.put("limit", limit);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("listUserProfiles failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		return resp.get("userProfiles");
	}

	/**
	 * 按用户列表获取用户信息
	 *
	 * @param userList 设置需要查询的用户ID列表
	 * @return 如果成功，返回用户信息列表
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public List<ACObject> getProfilesByUserList(List<Long> userList) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getProfilesByUserList");
		// Selects profiles by ids under the key userList, whereas getAccountsByIds sends its ids
		// under userIds.
		req.put("userList", userList);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getProfilesByUserList failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		return resp.get("userProfiles");
	}

	/**
	 * 获取用户信息
	 * @param accountId 设置用户id，须大于0
	 * @return 如果成功，返回用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACObject getUserProfileById(long accountId) throws Exception{
		if (accountId <= 0) {
			throw new IllegalArgumentException("invalid parameter, accountId should greater than 0.");
		}
		
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getUserProfileById");
		req.put("userId", accountId);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getUserProfileById failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		// Unlike getAccountInfo, the profile is returned as the raw ACObject with no empty check,
		// so callers get whatever the userProfile field holds.
		return resp.get("userProfile");
	}

	/**
	 * 获取用户完整信息
	 * @param accountId 设置用户id，须大于0
	 * @return 如果成功，返回用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACObject getWholeUserProfileById(long accountId) throws Exception{
		if (accountId <= 0) {
			throw new IllegalArgumentException("invalid parameter, accountId should greater than 0.");
		}
		
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		// Sends the same getWholeProfile operation as getWholeUserProfileByAccount; the only
		// difference is that this one keys the lookup by userId and the other by account.
		req.setName("getWholeProfile");
		req.put("userId", accountId);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getWholeUserProfileById failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		return resp.get("userProfile");
	}

	/**
	 * 获取用户完整信息
	 * @param account 设置用户账号，不可为空
	 * @return 如果成功，返回用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACObject getWholeUserProfileByAccount(String account) throws Exception{
		// Same validation as getIdByAccount: a null account throws NullPointerException, and an
		// empty one throws IllegalArgumentException.
		if (account.length() <= 0) {
			throw new IllegalArgumentException("invalid parameter, account length should greater than 0.");
		}
		
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getWholeProfile");
		req.put("account", account);
		
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getWholeUserProfileByAccount failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
		
		return resp.get("userProfile");
	}

	/**
	 * 用户第三方平台注册
	 * @param thirdPlatform 设置第三方平台类型
	 * @param openId 第三方平台开放Id，不可为空
	 * @return 如果成功，返回登录的用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount registerWithOpenId(ACThirdPlatform thirdPlatform, String openId) throws Exception{
		// Delegates with an empty unionId, so both registerWithOpenId overloads end in one
		// loginWithOpenId request.
		return registerWithOpenId(thirdPlatform, openId, "");
	}

	/**
	 * 用户第三方平台注册
	 * @param thirdPlatform 设置第三方平台类型
	 * @param openId 第三方平台开放Id，不可为空
	 * @param unionId 第三方平台开放Id关联Id
	 * @return 如果成功，返回登录的用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount registerWithOpenId(ACThirdPlatform thirdPlatform, String openId, String unionId) throws Exception{
		// The request sent is loginWithOpenId, so registering with an openId makes the same call
		// as logging in with it.
		return loginWithOpenId(thirdPlatform, openId, unionId);
	}

	/**
	 * 用户第三方平台登录
	 * @param thirdPlatform 设置第三方平台类型
	 * @param openId 第三方平台开放Id
	 * @return 如果成功，返回登录的用户信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount loginWithOpenId(ACThirdPlatform thirdPlatform, String openId) throws Exception{
		// An empty string, not null, stands for no unionId.
		return loginWithOpenId(thirdPlatform, openId, "");
	}

	/**
	 * 获取用户关联的第三方平台APP对应的OpenId
	 * @param thirdPlatform 设置第三方平台类型
	 * @param userId 用户ID
	 * @return 返回对应的openId，未找到或查询失败时返回""
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public String getUserOpenId(ACThirdPlatform thirdPlatform, long userId) throws Exception{
		// Default result. It stays empty when the reply is an error, lacks openIds, has no entry
		// for the platform, or an exception is caught.
		String openId = "";

		// The context's user id is switched to the queried user for this one request and then put
		// back. An id that was null beforehand is replaced by 0, not null.
		Long oldId = context.getUserId();
		context.setUserId(userId);
		try{
			ACMsg req = new ACMsg();
			req.setContext(this.context);
			req.setName("listAllOpenIds");
			ACMsg resp = this.sendReq(req);
			if (resp.isErr()) {
				logger.warn("getUserOpenId failed, " + resp.getErr());
			}else {
				List<ACObject> list = resp.get("openIds");
				if (list != null) {
					for (ACObject obj : list) {
						String provider = obj.get("provider");
						// Providers match case-insensitively, and the loop has no break, so the
						// last matching entry wins. For example, entries (P, a) then (p, b)
						// queried with provider p return b.
						if (thirdPlatform.provider.equalsIgnoreCase(provider)) {
							openId = obj.get("openId");
						}
					}
				}
			}
		}catch (Exception e){
			// Any Exception, including a transport failure, is logged and swallowed, so this
			// returns the default string instead of throwing, despite the throws clause.
			logger.warn("getUserOpenId failed, userId[" + userId + "], error[" + e.getMessage() + "].");
			e.printStackTrace();
		}
		// The restore runs after the try/catch rather than in a finally block. Because the catch
		// takes every Exception, it is still reached after those failures.
		if (oldId != null) {
			context.setUserId(oldId);
		}
		else{
			context.setUserId(0L);
		}

		return openId;
	}

	/**
	 * 修改用户的手机号
	 * @param accountId 用户ID
	 * @param phone 新的手机号
	 * @param verifyCode 验证码
	 * @param password 用户登录密码
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void changePhone(long accountId, String phone, String verifyCode, String password) throws Exception{
		ACMsg req = new ACMsg();
		// The target user is set on the shared context and left there after the call.
		context.setUserId(accountId);
		req.setContext(this.context);
		req.setName("changePhone");
		req.put("phone", phone);
		req.put("password", password);
		req.put("verifyCode", verifyCode);
		// backup is always sent as false; callers cannot choose another value through this method.
		req.put("backup", false);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("changePhone failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	@Override
	public void changeEmail(long userToken, String newEmail, String verifyCode, String newVerifyCode) throws Exception{
		ACMsg req = new ACMsg();
		context.setUserId(userToken);
		req.setContext(this.context);
		req.setName("changeEmail");
		req.put("email", newEmail);
		req.put("verifyCode", verifyCode);
		req.put("newVerifyCode", newVerifyCode);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("changeEmail failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	/**
	 * 修改用户的登陆密码
	 * @param oldPassword 原密码
	 * @param newPassword 新密码
	 * @param userId 用户ID
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void changePassword(String oldPassword, String newPassword, long userId) throws Exception{
		ACMsg req = new ACMsg();
		// Here the user id is the last argument, after the two passwords, unlike in changePhone
		// and changeNickName. It is placed on the context and not restored.
		context.setUserId(userId);
		req.setContext(this.context);
		req.setName("changePassword");
		req.put("old", oldPassword);
		req.put("new", newPassword);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("changePassword failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	/**
	 * 更新用户的昵称
	 * @param userId 用户ID
	 * @param nickName 新的用户昵称
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void changeNickName(long userId, String nickName) throws Exception{
		ACMsg req = new ACMsg();
		// As in changePassword, the context keeps this user id after the call.
		context.setUserId(userId);
		req.setContext(this.context);
		req.setName("changeNickName");
		req.put("nickName", nickName);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("changeNickName failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	/**
	 * 更新用户Token
	 * @param account 设置需要更新Token的用户，其中:
	 *                ID - 用户ID
	 *                Token - 输出更新后的token信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void updateUserToken(ACAccount account) throws Exception{
		ACMsg req = new ACMsg();
		// Only the uid of the passed account is read, and it goes through the context; the request
		// has no body fields.
		context.setUserId(account.getUid());
		req.setContext(this.context);
		req.setName("updateAccessToken");

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("updateUserToken failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		// The caller's account is updated in place with the new token and expiration. Its refresh
		// token and all other fields are left unchanged.
		account.setToken(resp.get("token"));
		account.setTokenExpiration(resp.get("tokenExpire"));
	}

	/**
	 * 重置用户的登陆密码, 该接口不推荐使用
	 * @param userId 要重置密码的用户ID
	 * @param account 用户账户：邮箱或手机号
	 * @param password 新的登陆密码
	 * @param verifyCode 发送重置密码的验证码
	 * @deprecated
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	@Deprecated
	public void resetPassword(long userId, String account, String password, String verifyCode) throws Exception{
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("resetPassword");
		// userId is sent as a body field, not through the context, so this method leaves the
		// context's user id untouched.
		req.put("userId", userId);
		req.put("account", account);
		req.put("password", password);
		req.put("verifyCode", verifyCode);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("resetPassword failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	/**
	 * 重置用户的登陆密码
	 * @param account 用户账户：邮箱或手机号
	 * @param password 新的登陆密码
	 * @param verifyCode 发送重置密码的验证码
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public void resetPassword(String account, String password, String verifyCode) throws Exception{
		// Delegates with userId 0 in the request, so account is the only caller-supplied identity
		// sent.
		this.resetPassword(0, account, password, verifyCode);
	}

	@Override
	public void freezeAccount(long userId) throws Exception {
		sendUserReq("freezeAccount", userId);
	}

	@Override
	public void unfreezeAccount(long userId) throws Exception {
		sendUserReq("unfreezeAccount", userId);
	}

	private void sendUserReq(String name, long userId) throws Exception {
		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName(name);
		req.put("userId", userId);
		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn(name + " failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}
	}

	protected ACMsg sendReq(ACMsg req) throws Exception {
		// Service name and version are read from config on every call. Because the method is
		// protected, subclasses can replace the transport for every operation.
		return this.client.send(this.config.getAccountServiceName(), this.config.getAccountServiceVersion(), req);
	}
	
	private ACAccount loginWithOpenId(ACThirdPlatform thirdPlatform, String openId, String unionId) throws Exception{
		// A null openId throws NullPointerException and an empty one IllegalArgumentException,
		// both before any request.
		if (openId.length() <= 0) {
			throw new IllegalArgumentException("invalid parameter, openId length should greater than 0.");
		}

		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("loginWithOpenId");
		req.put("openId", openId);
		req.put("unionId", unionId);
		// The provider is compared with == against OTHER's provider. When they are the same, the
		// configured major domain is sent in its place; otherwise the platform's own provider is
		// sent.
		if (thirdPlatform.provider == ACThirdPlatform.OTHER.provider){
			req.put("provider", config.getMajorDomain());
		}else {
			req.put("provider", thirdPlatform.provider);
		}

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("loginWithOpenId failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		// The account is filled from the reply with only the openId used here attached, under the
		// platform's provider even when the major domain was sent. setAccountOpenId is not called,
		// so other linked ids are absent.
		ACAccount account = new ACAccount();
		account.setUid(resp.get("userId"));
		account.setToken(resp.get("token"));
		account.setTokenExpiration(resp.get("tokenExpire"));
		account.setEmail(resp.get("email"));
		account.setPhone(resp.get("phone"));
		account.setNickName(resp.get("nickName"));
		account.setRefreshToken(resp.get("refreshToken"));
		account.setRefreshTokenExpiration(resp.get("refreshTokenExpire"));
		account.setOpenId(thirdPlatform.provider, openId);
		return account;
	}

	/**
	 * 内部方法，设置用户的所有认证OpenId
	 * @param account 用户信息
	 */
	private void setAccountOpenId(ACAccount account){
		// Same context swap as getUserOpenId: the account's uid is used for the lookup, and the
		// old id, or 0 if there was none, is put back afterwards.
		Long oldId = context.getUserId();
		context.setUserId(account.getUid());
		try{
			ACMsg req = new ACMsg();
			req.setContext(this.context);
			req.setName("listAllOpenIds");
			ACMsg resp = this.sendReq(req);
			if (resp.isErr()) {
				logger.warn("listAllOpenIds failed, " + resp.getErr());
			}else {
				List<ACObject> list = resp.get("openIds");
				if (list != null) {
					// Every returned provider and openId pair is added to the account, not just
					// one platform; how repeats for one provider are kept depends on
					// ACAccount.setOpenId.
					for (ACObject obj : list) {
						String openId = obj.get("openId");
						String provider = obj.get("provider");
						account.setOpenId(provider, openId);
					}
				}
			}
		}catch (Exception e){
			// Failures are only logged, so login and getAccountInfo still return their account,
			// possibly without openIds.
			logger.warn("listAllOpenIds failed, uid[" + account.getUid() + "], error[" + e.getMessage() + "].");
			e.printStackTrace();
		}
		if (oldId != null) {
			context.setUserId(oldId);
		}
		else{
			context.setUserId(0L);
		}
	}

	/**
	 * 根据第三方平台OpenId获取用户信息
	 * @param thirdPlatform 设置第三方平台类型
	 * @param openId 第三方平台开放Id，不可为空
	 * @param unionId 第三方平台开放Id关联Id
	 * @return 如果成功返回账号信息
	 * @throws Exception 如果失败，抛出异常
	 */
	@Override
	public ACAccount getAccountByOpenId(ACThirdPlatform thirdPlatform, String openId, String unionId) throws Exception{
		// Same openId checks as loginWithOpenId. Here, however, the provider is always the
		// platform's own value, with no major-domain substitution.
		if (openId.length() <= 0) {
			throw new IllegalArgumentException("invalid parameter, openId length should greater than 0.");
		}

		ACMsg req = new ACMsg();
		req.setContext(this.context);
		req.setName("getAccountByOpenId");
		req.put("openId", openId);
		req.put("provider", thirdPlatform.provider);
		req.put("unionId", unionId);

		ACMsg resp = this.sendReq(req);
		if (resp.isErr()) {
			logger.warn("getAccountByOpenId failed, " + resp.getErr());
			ACServiceException serviceException = new ACServiceException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc());
			serviceException.setServiceName("ac-account");
			throw serviceException;
		}

		// Only id, email, phone and nickname are read; unlike loginWithOpenId, no token fields are
		// set and no openId is attached.
		ACAccount account = new ACAccount();
		account.setUid(resp.get("userId"));
		account.setEmail(resp.get("email"));
		account.setPhone(resp.get("phone"));
		account.setNickName(resp.get("nickName"));

		return account;
	}
}
