/*
 * Stand-in program for the cloud app-update server that can't be had. POST
 * .../getappupgradeinfo with a <pkglist> of package names answers, in the XML the app's
 * ButlerUpdate reads, the records of its catalogue file whose <package> was posted. The
 * catalogue holds one <record>...</record> a line (appid, appname, version, code, package,
 * titlepic, downloadurl, filesize, upgrade_type, update_date); downloadurl and titlepic are paths
 * of files in the catalogue's folder, which it serves too.
 * Run: java cloud.ButlerUpdateServer catalogue.txt [port]
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ButlerUpdateServer extends FileServer {
	private static final Pattern PACKAGE = Pattern.compile("<package>(.+?)</package>");
	private final File mCatalogue;

	public ButlerUpdateServer(File catalogue, int port) throws IOException {
		super(catalogue.getAbsoluteFile().getParentFile(), port);
		mCatalogue = catalogue;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().endsWith("/getappupgradeinfo")) {
			super.handle(ex);
			return;
		}
		String posted = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r>");
		sb.append("<successful>yes</successful><serveraddr>").append(getAddress()).append("</serveraddr>");
		for (String line : Files.readAllLines(mCatalogue.toPath(), StandardCharsets.UTF_8)) {
			Matcher m = PACKAGE.matcher(line);
			if (m.find() && posted.contains("<pkgname>" + m.group(1) + "</pkgname>")) {
				sb.append(line.trim());
			}
		}
		send(ex, 200, sb.append("</r>").toString().getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		ButlerUpdateServer server = new ButlerUpdateServer(new File(args[0]),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		server.start();
		System.out.println(server.getAddress() + "/KKINTEF/KKMOBILE/tvassistant/getappupgradeinfo?platname=6a918&sign=");
	}
}
