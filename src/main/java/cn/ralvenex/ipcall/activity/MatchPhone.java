package cn.ralvenex.ipcall.activity;

/**
 * One phone number of a contact in the dialer's matching: the matched digit span and, when shown
 * in the result list, the contact's name with its highlighted span.
 */
public class MatchPhone {

	String mPhone;
	boolean mMatch;
	int mStartMatch;
	int mEndMatch;
	String mName;
	int mNameStart;
	int mNameEnd;

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public boolean isMatch() {
		return mMatch;
	}

	public void setMatch(boolean match) {
		mMatch = match;
	}

	public int getStartMatch() {
		return mStartMatch;
	}

	public void setStartMatch(int start) {
		mStartMatch = start;
	}

	public int getEndMatch() {
		return mEndMatch;
	}

	public void setEndMatch(int end) {
		mEndMatch = end;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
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
}
