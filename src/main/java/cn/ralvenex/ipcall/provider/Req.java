/*
 * Carries the req block of a request as plain fields, each with a getter and a setter and no
 * checks. Fields that a request does not use stay null.
 */
package cn.ralvenex.ipcall.provider;

/**
 * The "req" block of a request: its type t and the fields the request classes fill.
 */
public class Req {

	/**
	 * Holds the request type t, set like every other field and with no validation.
	 */
	private String mT;
	private String mCaller;
	private String mCalled;
	private String mNum;
	private String mPwd;
	private String mPayType;
	private String mPayMoney;
	/**
	 * A single String kept apart from mNum; nothing here splits it into separate numbers.
	 */
	private String mNums;
	private String mUid;

	public String getT() {
		return mT;
	}

	public void setT(String t) {
		mT = t;
	}

	public String getCaller() {
		return mCaller;
	}

	public void setCaller(String caller) {
		mCaller = caller;
	}

	public String getCalled() {
		return mCalled;
	}

	public void setCalled(String called) {
		mCalled = called;
	}

	public String getNum() {
		return mNum;
	}

	public void setNum(String num) {
		mNum = num;
	}

	public String getPwd() {
		return mPwd;
	}

	public void setPwd(String pwd) {
		mPwd = pwd;
	}

	public String getPayType() {
		return mPayType;
	}

	public void setPayType(String payType) {
		mPayType = payType;
	}

	public String getPayMoney() {
		return mPayMoney;
	}

	public void setPayMoney(String payMoney) {
		mPayMoney = payMoney;
	}

	public String getNums() {
		return mNums;
	}

	public void setNums(String nums) {
		mNums = nums;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}
}
