/*
 * Holds one mutable static flag that starts false.
 */
package cn.ralvenex.ipcall.login;

public class AccountIsFirst {
	public static boolean isIdNotNull = false;

}
