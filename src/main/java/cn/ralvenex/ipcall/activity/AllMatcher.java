/*
 * Plain holder for one contact while the dialer matches typed input. It carries the name, the full
 * pinyin and initials, the pinyin start offset of each name character, the matched name and phone
 * spans, and the contact's numbers as MatchPhone entries. Nothing here computes a match: callers
 * set each field and read it back.
 */
package cn.ralvenex.ipcall.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact in the dialer's matching: name, full pinyin, initials, where each character's
 * pinyin starts, the matched name and number spans, and the contact's phone numbers.
 */
public class AllMatcher {

	String mId;
	String mName;
	String mPinYin;
	String mFirsterOfPinYin;
	int[] mPinYinFirstPosition;
	int mNameStart;
	int mNameEnd;
	int mPhoneStart;
	int mPhoneEnd;
	/**
	 * Created empty with each instance. addPhone appends and keeps duplicates, and getPhones hands
	 * out this same list rather than a copy.
	 */
	List<MatchPhone> mPhones = new ArrayList<MatchPhone>();

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPinYin() {
		return mPinYin;
	}

	public void setPinYin(String pinYin) {
		mPinYin = pinYin;
	}

	public String getFirsterOfPinYin() {
		return mFirsterOfPinYin;
	}

	public void setFirsterOfPinYin(String first) {
		mFirsterOfPinYin = first;
	}

	public int[] getPinYinFirstPosition() {
		return mPinYinFirstPosition;
	}

	public void setPinYinFirstPosition(int[] positions) {
		mPinYinFirstPosition = positions;
	}

	public int getNameStart() {
		return mNameStart;
	}

	public void setNameStart(int start) {
		mNameStart = start;
	}

	public int getNameEnd() {
		return mNameEnd;
	}

	public void setNameEnd(int end) {
		mNameEnd = end;
	}

	public void setPhoneStart(int start) {
		mPhoneStart = start;
	}

	public void setPhoneEnd(int end) {
		mPhoneEnd = end;
	}

	public void addPhone(MatchPhone phone) {
		mPhones.add(phone);
	}

	public List<MatchPhone> getPhones() {
		return mPhones;
	}
}
