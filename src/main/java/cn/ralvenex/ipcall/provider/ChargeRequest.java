/*
 * Builds a "charge" request from the serial number, password, pay type and amount, and reads the
 * reply. onParseRequest wraps these values in a "req" object. onParseResponse reads "resp", and
 * only for pay type "2" does parseUnionPay join the reply's merchant fields into an XML payment
 * request string. That string is kept in the static payReq, which every instance shares, so it
 * holds the result of the latest pay-type-"2" reply and is left unchanged for other pay types.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值请求
 */
public class ChargeRequest extends BaseRequest {
	/**
	 * Static, so the built XML stays readable after the request object is gone; it stays null
	 * until a pay-type-"2" reply is parsed.
	 */
	public static String payReq = null;

	private String mSerialNumber = null;
	private String mPwdNumber = null;

	String mPayType = null;
	String mMoney = null;

	String payRequestHead = "<?xml version=\"1.0\" encoding=\"utf-8\"?><upomp application=\"LanchPay.Req\"><merchantId>";
	String payRequestTail = "</sign></upomp>";

	public ChargeRequest(Context cxt, String serialNumber, String pwdNumber, String payType, String money) {
		super(cxt);
		mSerialNumber = serialNumber;
		mPwdNumber = pwdNumber;
		mPayType = payType;
		mMoney = money;
	}

	@Override
	protected void onParseRequest(JSONObject request) {
		Req req = new Req();
		req.setT("charge");
		req.setNum(mSerialNumber);
		req.setPwd(mPwdNumber);
		req.setPayType(mPayType);
		req.setPayMoney(mMoney);

		try {
			// If building fails, the exception is only printed and the request is sent without
			// "req".
			request.put("req",setReqValue(req));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private Object setReqValue(Req req) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("t", req.getT());
		obj.put("num", req.getNum());
		obj.put("pwd", req.getPwd());
		obj.put("paytype", req.getPayType());
		obj.put("paymoney", req.getPayMoney());
		return obj;
	}

	@Override
	protected void onParseResponse(JSONObject result) {
		JSONObject resp = result.optJSONObject("resp");
		if (resp != null && resp.length() > 0 && !"".equals(resp)) {
			System.out.println("返回的信息： " + resp.toString());
			// Only pay type "2" builds the XML; other pay types just log the reply.
			if (mPayType.equals("2")) {
				parseUnionPay(resp);
			}

		}
	}

	/**
	 * Fills the tags in fixed order: merchantId, merchantOrderId, merchantOrderTime, an empty
	 * payResultUrl, then sign. optString returns "" for missing keys, so a missing field gives an
	 * empty tag. For example, merchantId "A" gives <merchantId>A</merchantId>.
	 */
	void parseUnionPay(JSONObject resp) {

		String merId = resp.optString("merchantId");
		payReq = payRequestHead.concat(merId);
		payReq = payReq.concat("</merchantId>");

		String orderId = resp.optString("merchantOrderId");
		payReq = payReq.concat("<merchantOrderId>");
		payReq = payReq.concat(orderId);
		payReq = payReq.concat("</merchantOrderId>");

		String orderTime = resp.optString("merchantOrderTime");
		payReq = payReq.concat("<merchantOrderTime>");
		payReq = payReq.concat(orderTime);
		payReq = payReq.concat("</merchantOrderTime>");

		// Opens the sign element here, and payRequestTail closes it after the signature is
		// appended.
		payReq = payReq.concat("<payResultUrl></payResultUrl><sign>");

		String sign = resp.optString("sign");
		payReq = payReq.concat(sign);
		payReq = payReq.concat(payRequestTail);
	}

}
