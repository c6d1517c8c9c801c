// Stand-in for the Alipay secure-pay service: the separate app on the phone that takes the order
// string the app builds and answers whether it was paid. This one only checks that the order is well
// formed and answers unpaid; only a test's own call to answerPaid(true) makes it answer paid.
package stub.alipay;

import java.util.HashMap;
import java.util.Map;

public class SecurePayService {
	/** The package the service is installed under; the app asks the package manager for it. */
	public static final String PACKAGE_NAME = "stub.alipay.securepay";

	public static final String UNPAID = "未支付";
	public static final String PAID = "支付成功";
	public static final String BAD_ORDER = "订单格式错误";

	private static boolean sPaid = false;
	private static String sLastOrder = null;

	/** Test hook: only tests call it. */
	public static void answerPaid(boolean paid) {
		sPaid = paid;
	}

	/** The last order handed to pay(), for tests. */
	public static String lastOrder() {
		return sLastOrder;
	}

	public static String pay(String order) {
		sLastOrder = order;
		if (!isWellFormed(order)) {
			return BAD_ORDER;
		}
		return sPaid ? PAID : UNPAID;
	}

	/** An order is key="value" pairs joined by '&': user_id, out_trade_no and total_fee (> 0). */
	static boolean isWellFormed(String order) {
		if (order == null) {
			return false;
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : order.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 1 || !pair.endsWith("\"") || pair.charAt(eq + 1) != '"' || pair.length() < eq + 3) {
				return false;
			}
			fields.put(pair.substring(0, eq), pair.substring(eq + 2, pair.length() - 1));
		}
		try {
			return !isEmpty(fields.get("user_id")) && !isEmpty(fields.get("out_trade_no"))
					&& Double.parseDouble(fields.get("total_fee")) > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
