/*
 * Callback contract for authentication results; verifyResStr and verifyResCode hold the latest
 * outcome for subclasses to read.
 */
package obdano.module.auth;

public abstract class AuthListener {
	// 返回MD5验证结果
	public static abstract class MD5VerifyListener extends AuthListener {
		public final String name = MD5VerifyMethod;

		public abstract void onResult(boolean res);

		@Override
		public void authSuccess(String verifyKey) {
			if (verifyKey != null)
				verifyResStr = verifyKey;
			if (verifyResCode < 0)
				verifyResCode = 0;
			onResult(true);
		}

		@Override
		public void authError(int errorId, String errorInfo) {
			// Negative codes are kept and any other becomes -1, so errorId 5 stores -1 while -252
			// is kept; a null errorInfo leaves the previous text.
			verifyResCode = (errorId < 0) ? errorId : -1;
			if (errorInfo != null)
				verifyResStr = errorInfo;
			onResult(false);
		}
	}

	public static final String MD5VerifyMethod = "MD5";

	public String verifyResStr = "";
	public long verifyResCode = 0;

	/** 通讯认证成功 */
	public abstract void authSuccess(String verifyKey);

	/** 通讯认证失败 */
	public abstract void authError(int errorId, String errorInfo);

	public void eventNotify(String event, String info) {
	}
}
