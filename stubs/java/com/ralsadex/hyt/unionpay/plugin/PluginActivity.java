// Stand-in for the UnionPay payment plug-in: an Activity started for result with the pay request XML
// (extra EXTRA_PAY_REQ). This one only checks that the request is well formed (merchantId,
// merchantOrderId, merchantOrderTime and sign present) and answers unpaid in the result extra
// EXTRA_RESULT; it never takes a payment.
package com.ralsadex.hyt.unionpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PluginActivity extends Activity {
	public static final String EXTRA_PAY_REQ = "xml";
	public static final String EXTRA_RESULT = "result";

	public static final String UNPAID = "未支付";
	public static final String BAD_REQUEST = "支付请求格式错误";

	static final String[] FIELDS = { "merchantId", "merchantOrderId", "merchantOrderTime", "sign" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean ok = isWellFormed(getIntent().getStringExtra(EXTRA_PAY_REQ));
		Intent answer = new Intent();
		answer.putExtra(EXTRA_RESULT, ok ? UNPAID : BAD_REQUEST);
		setResult(ok ? RESULT_OK : RESULT_CANCELED, answer);
		finish();
	}

	static boolean isWellFormed(String xml) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			for (String tag : FIELDS) {
				NodeList nodes = doc.getElementsByTagName(tag);
				if (nodes.getLength() != 1 || nodes.item(0).getTextContent().length() == 0) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
