/*
 * Holds the ctx block's values as plain fields, each with a getter and a setter and no checks.
 * Every String field stays null, and mMver stays 0, until its setter runs, so whatever reads a Ctx
 * sees exactly what the caller last set.
 */
package cn.ralvenex.ipcall.provider;

/**
 * The "ctx" block every request carries: client version, os, account, device and a serial.
 */
public class Ctx {

	private String mVer;
	private String mOs;
	private String mUid;
	private String mPwd;
	private String mPhone;
	private String mImei;
	private String mImsi;
	private String mChan;
	/**
	 * The only numeric field, so an unset value reads as 0 rather than null.
	 */
	private int mMver;
	/**
	 * Set independently of the other fields; nothing here derives it or checks its format.
	 */
	private String mSerial;

	public String getVer() {
		return mVer;
	}

	public void setVer(String ver) {
		mVer = ver;
	}

	public String getOs() {
		return mOs;
	}

	public void setOs(String os) {
		mOs = os;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getPwd() {
		return mPwd;
	}

	public void setPwd(String pwd) {
		mPwd = pwd;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getImei() {
		return mImei;
	}

	public void setImei(String imei) {
		mImei = imei;
	}

	public String getImsi() {
		return mImsi;
	}

	public void setImsi(String imsi) {
		mImsi = imsi;
	}

	public String getChan() {
		return mChan;
	}

	public void setChan(String chan) {
		mChan = chan;
	}

	public int getMver() {
		return mMver;
	}

	public void setMver(int mver) {
		mMver = mver;
	}

	public String getSerial() {
		return mSerial;
	}

	public void setSerial(String serial) {
		mSerial = serial;
	}
}
