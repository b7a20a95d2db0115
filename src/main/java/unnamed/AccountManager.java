/*
 * Drives login and registration prompts. loginAccount logs the account and shows a dialog whose
 * timeout grows with the number of backup URLs. registerAccount keeps the credentials as pending
 * and shows a registration dialog. onLoginSuccess stores a user name and id in RequestQueue, then
 * asks AccountState to log in again with the session and channel id.
 */
package unnamed;

/**
 * 登录注册管理
 */
public final class AccountManager {
	private static String pendingAccount = "";
	private static String pendingPassword = "";

	public static void loginAccount(String account, String password) {
		ScreenUtil.log("**************account=" + account);
		Painter.showDialog((byte) 1, I18n.translate(1505, "di_提示通行证登", null), (byte) 0);
		// Example: with 2 backup URLs the timeout is (2 + 1) * 30000 = 90000 ms.
		Painter.setTimeout((ChannelInfo.backupUrls.length + 1) * 30000);
	}

	public static void registerAccount(String account, String password) {
		pendingAccount = account;
		pendingPassword = password;
		ScreenUtil.log("**************regeditAccount=" + account + ",regeditAccount=" + account);
		Painter.showDialog((byte) 1, I18n.translate(1458, "di_联网账号注册", null), (byte) 1);
	}

	public static void onLoginSuccess() {
		if ("uid" != "" && "username" != "") {
			ScreenUtil.log("**************登陆成功");
			RequestQueue.setUserName("username");
			RequestQueue.setUserId("uid");
			AccountState.relogin(RequestQueue.getUserName(), RequestQueue.getSession(), PlatformInfo.getChannelId());
		}
	}

	public static void onLogout() {

	}
}
