package com.galbetia.service;

import com.galbetia.common.ACAccount;

/**
 * Adds account calls meant for tests only, including ones that delete accounts without
 * verification.
 */
public interface ACAccountMgrForTest extends ACAccountMgr {
	/**
	 * 用户注册
	 * @param accountName
	 * @param password
	 * @param nickName
	 * @return
	 */
	ACAccount register(String accountName, String password, String nickName) throws Exception;

	/**
	 * 根据账号删除account
	 * @param accountName
	 */
	long deleteAccount(String accountName) throws Exception;

	/**
	 * 根据子域直接删除所有用户账号
	 * @throws Exception
	 */
	void cleanAll() throws Exception;
}
