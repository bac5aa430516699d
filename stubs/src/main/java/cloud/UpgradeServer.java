/*
 * Stand-in program for the app's own upgrade server that can't be had. It serves the APK file it
 * is given and describes it in both formats the app's UpgradeAssist reads:
 *   GET /business/mall/getmultiscreenversion  the XML of <successful>, <serveraddr>, <versionName>,
 *                                              <versionCode>, <downloadurl>, <updatecontent>
 *   GET /doc/MultiScreenAssistant/msaconfig.xml the old one-line <version>, <url>, <introduce>
 *   GET /<apk file name>                        the APK
 * Run: java cloud.UpgradeServer app.apk versionCode versionName changelog [port]
 * (the changelog's lines are separated by '@').
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UpgradeServer extends FileServer {
	public static final String NEW_PATH = "/business/mall/getmultiscreenversion";
	public static final String OLD_PATH = "/doc/MultiScreenAssistant/msaconfig.xml";
	private final String mApkName;
	private final int mVersionCode;
	private final String mVersionName;
	private final String mChangeLog;

	public UpgradeServer(File apk, int versionCode, String versionName, String changeLog, int port)
			throws IOException {
		super(apk.getAbsoluteFile().getParentFile(), port);
		mApkName = apk.getName();
		mVersionCode = versionCode;
		mVersionName = versionName;
		mChangeLog = changeLog;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		if (path.equals(NEW_PATH)) {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><successful>yes</successful><serveraddr>"
					+ getAddress() + "</serveraddr><versionName>" + mVersionName + "</versionName><versionCode>"
					+ mVersionCode + "</versionCode><downloadurl>" + mApkName + "</downloadurl><updatecontent>"
					+ mChangeLog + "</updatecontent></r>";
		} else if (path.equals(OLD_PATH)) {
			body = "<c><version>" + mVersionCode + "</version><url>" + getAddress() + "/" + mApkName
					+ "</url><introduce>" + mChangeLog + "</introduce></c>";
		} else {
			super.handle(ex);
			return;
		}
		send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		UpgradeServer server = new UpgradeServer(new File(args[0]), Integer.parseInt(args[1]), args[2],
				args[3], args.length > 4 ? Integer.parseInt(args[4]) : 0);
		server.start();
		System.out.println(server.getAddress() + NEW_PATH + " " + server.getAddress() + OLD_PATH);
	}
}
