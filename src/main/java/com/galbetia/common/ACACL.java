package com.galbetia.common;

/**
 * Access list for an object. Per-user allow and deny entries sit in two maps keyed "USER:<id>" or
 * "DEVELOPER:<id>", and each entry holds "read" and/or "write" flags.
 */
public class ACACL {
	public enum UserType {
		USER, // End user
		DEVELOPER // Developer
	};

	public enum OpType {
		READ("read"), // Read object
		WRITE("write");// Write object

		public String type;

		private OpType(String type) {
      this.type = type;
    }
	};

	public static String readTag = "read";
	public static String writeTag = "write";

	private boolean isPublicReadAllow;
	private boolean isPublicWriteAllow;
	private ACObject userAccessObj;
	private ACObject userDenyObj;

	/**
	 * By default anyone may both read and write.
	 */
	public ACACL() {
		isPublicReadAllow = true;
		isPublicWriteAllow = true;
		userAccessObj = new ACObject();
		userDenyObj = new ACObject();
	}

	/**
	 * Set public read access of this object
	 *
	 * @param allow true for allow public read access
	 */
	public void setPublicReadAccess(boolean allow) {
		isPublicReadAllow = allow;
	}

	/**
	 * Set public write access of this object
	 *
	 * @param allow true for allow public write access
	 */
	public void setPublicWriteAccess(boolean allow) {
		isPublicWriteAllow = allow;
	}

	/**
	 * Set read/write access of this object to given user
	 *
	 * @param opType operation type
	 * @param userType user type
	 * @param user end user ID or developer ID, depending on @userType
	 */
	public void setUserAccess(OpType opType, UserType userType, long user) {
		String key = getUserKey(userType, user);
		setUserAccessMap(userAccessObj, opType, true, key);
	}

	/**
	 * Unset read/write access of this object to given user
	 *
	 * @param opType operation type
	 * @param userType user type
	 * @param user end user ID or developer ID, depending on @userType
	 */
	public void unsetUserAccess(OpType opType, UserType userType, long user) {
		String key = getUserKey(userType, user);
		setUserAccessMap(userAccessObj, opType, false, key);
	}

	/**
	 * Set read/write deny of this object to given user
	 *
	 * @param opType operation type
	 * @param userType user type
	 * @param user end user ID or developer ID, depending on @userType
	 */
	public void setUserDeny(OpType opType, UserType userType, long user) {
		String key = getUserKey(userType, user);
		setUserAccessMap(userDenyObj, opType, true, key);
	}

	/**
	 * Unset read/write deny of this object to given user
	 *
	 * @param opType operation type
	 * @param userType user type
	 * @param user end user ID or developer ID, depending on @userType
	 */
	public void unsetUserDeny(OpType opType, UserType userType, long user) {
		String key = getUserKey(userType, user);
		setUserAccessMap(userDenyObj, opType, false, key);
	}

	/**
	 * Check if allow read operation to given user
	 *
	 * @param userType user type
	 * @param user end user ID or developer ID based on @p userType
	 * @return true if read operation should be allowed to that user
	 */
	public boolean isReadAllowed(UserType userType, Long user) {
		return isAllowed(userType, user, OpType.READ);
	}

	/**
	 * Check if allow write operation to given user
	 *
	 * @param userType user type
	 * @param user end user ID or developer ID based on @p userType
	 * @return true if write operation should be allowed to that user
	 */
	public boolean isWriteAllowed(UserType userType, Long user) {
		return isAllowed(userType, user, OpType.WRITE);
	}

	/**
	 * Check if allow certain operation to given user
	 *
	 * @param userType user type
	 * @param user end user ID or developer ID based on @p userType
	 * @param opType operation type(read/write)
	 * @return true if the operation (read/write) should be allowed to that user
	 */
	public boolean isAllowed(UserType userType, Long user, OpType opType) {
		// Order matters: an explicit deny beats public access, and public access beats per-user
		// grants. Changing this order changes who gets through.
		ACObject authObj;
		// The user is unboxed into a long here, so passing a null user throws a
		// NullPointerException.
		String key = getUserKey(userType, user);

		authObj = getAuthObjectByKey(userDenyObj, key, false);
		if (authObj != null) {
			if (authObj.get(opType.type) != null)
				if ((Boolean)authObj.get(opType.type))
					return false;
		}

		// Check vital public access
		if (opType == OpType.READ && isPublicReadAllow)
			return true;
		else if (opType == OpType.WRITE && isPublicWriteAllow)
			return true;

		// Object is not public; certain users may still have access.
		key = getUserKey(userType, user);

		authObj = getAuthObjectByKey(userAccessObj, key, false);
		if (authObj != null) {
			if (authObj.get(opType.type) != null)
				if ((Boolean)authObj.get(opType.type))
					return true;
		}

		// Not defined for access
		return false;
	}

	private void setUserAccessMap(ACObject accessObj, OpType opType,
			boolean allow, String key) {
		ACObject authObj;

		authObj = getAuthObjectByKey(accessObj, key, true);

		// Unsetting deletes the flag rather than storing false, but the auth entry was already
		// created by getAuthObjectByKey, so an empty per-user object stays behind.
		if (allow)
			authObj.put(opType.type, true);
		else if (authObj != null)
			authObj.delete(opType.type);
	}

	/**
	 * The key embeds the user type, so USER 5 and DEVELOPER 5 are separate entries, for example
	 * "USER:5" versus "DEVELOPER:5".
	 */
	private String getUserKey(UserType userType, long user) {
		String key = new String();
		switch (userType) {
		case USER:
			key = "USER:" + user;
			break;
		case DEVELOPER:
			key = "DEVELOPER:" + user;
			break;
		}

		return key;
	}

	private ACObject getAuthObjectByKey(ACObject accessObj, String key,
			boolean create) {
		ACObject authObj = accessObj.get(key);
		if (authObj == null && create) {
			authObj = new ACObject();
			accessObj.put(key, authObj);
		}

		return authObj;
	}

	/**
	 * The map objects are put in directly, so later set/unset calls also change the maps inside an
	 * object returned earlier.
	 */
	public ACObject toObject() {
		ACObject aclObj = new ACObject();

		aclObj.put("isPublicReadAllow", isPublicReadAllow);
		aclObj.put("isPublicWriteAllow", isPublicWriteAllow);
		aclObj.put("userAccessMap", userAccessObj);
		aclObj.put("userDenyMap", userDenyObj);

		return aclObj;
	}
}
