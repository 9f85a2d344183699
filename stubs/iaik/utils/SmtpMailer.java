// Stand-in for the outside iaik library: holds only what this project calls.
package iaik.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a plain text mail and sends it to an SMTP server.
 */
public class SmtpMailer {

	private final String host;
	private final int port;
	private String[] from;
	private final List<String[]> to = new ArrayList<>();
	private final List<String[]> cc = new ArrayList<>();
	private final List<String[]> bcc = new ArrayList<>();
	private final List<String> fields = new ArrayList<>();
	private String text;

	/**
	 * Creates a mailer for the given server, "host" or "host:port" (port 25 by
	 * default).
	 */
	public SmtpMailer(String smtpServer) {
		int colon = smtpServer.lastIndexOf(':');
		if (colon < 0) {
			host = smtpServer;
			port = 25;
		} else {
			host = smtpServer.substring(0, colon);
			port = Integer.parseInt(smtpServer.substring(colon + 1));
		}
	}

	/**
	 * Sets the sender; the name may be null.
	 */
	public void setFrom(String email, String name) {
		from = new String[] { email, name };
	}

	/**
	 * Adds a recipient; the name may be null.
	 */
	public void addTo(String email, String name) {
		to.add(new String[] { email, name });
	}

	/**
	 * Adds a recipient of a copy; the name may be null.
	 */
	public void addCc(String email, String name) {
		cc.add(new String[] { email, name });
	}

	/**
	 * Adds a recipient of a blind copy (not named in the headers); the name
	 * may be null.
	 */
	public void addBcc(String email, String name) {
		bcc.add(new String[] { email, name });
	}

	/**
	 * Adds a complete header line.
	 */
	public void addAdditionalField(String headerLine) {
		fields.add(headerLine);
	}

	/**
	 * Sets the text of the mail.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Writes the From, To and Cc headers and the additional fields, one header
	 * a line.
	 */
	protected void writeHeaders(PrintWriter out) {
		if (from != null)
			out.println("From: " + address(from));
		if (!to.isEmpty())
			out.println("To: " + addresses(to));
		if (!cc.isEmpty())
			out.println("Cc: " + addresses(cc));
		for (String field : fields)
			out.println(field);
	}

	/**
	 * Writes an empty line, then the text.
	 */
	protected void writeBody(PrintWriter out) {
		out.println();
		if (text != null)
			out.println(text);
		out.flush();
	}

	/**
	 * Sends the mail to the SMTP server.
	 * 
	 * @exception SmtpException
	 *                the server gave an unexpected reply or an I/O error
	 *                occurred
	 */
	public boolean sendMail() throws SmtpException {
		String mail = mail();
		try (Socket socket = new Socket(host, port)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			command(in, out, null, "220");
			command(in, out, "HELO " + socket.getLocalAddress().getHostName(), "250");
			command(in, out, "MAIL FROM:<" + (from == null ? "" : from[0]) + ">", "250");
			List<String[]> all = new ArrayList<>(to);
			all.addAll(cc);
			all.addAll(bcc);
			for (String[] rcpt : all)
				command(in, out, "RCPT TO:<" + rcpt[0] + ">", "250", "251");
			command(in, out, "DATA", "354");
			StringBuilder data = new StringBuilder();
			BufferedReader lines = new BufferedReader(new StringReader(mail));
			String line;
			while ((line = lines.readLine()) != null) {
				if (line.startsWith("."))
					data.append('.');
				data.append(line).append("\r\n");
			}
			out.write(data.toString().getBytes(StandardCharsets.ISO_8859_1));
			command(in, out, ".", "250");
			command(in, out, "QUIT", "221");
			return true;
		} catch (IOException ex) {
			throw new SmtpException("I/O error: " + ex.getMessage());
		}
	}

	/**
	 * Returns the mail as it would be sent: the headers, then the body.
	 */
	public String toString() {
		return mail();
	}

	private String mail() {
		StringWriter buffer = new StringWriter();
		PrintWriter out = new PrintWriter(buffer);
		writeHeaders(out);
		writeBody(out);
		out.flush();
		return buffer.toString();
	}

	// sends the command (if not null) and reads the reply, which must have one of the codes
	private static void command(BufferedReader in, OutputStream out, String cmd, String... codes)
			throws IOException, SmtpException {
		if (cmd != null) {
			out.write((cmd + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		StringBuilder reply = new StringBuilder();
		String line;
		do {
			line = in.readLine();
			if (line == null)
				throw new SmtpException("Connection closed by the server: " + reply);
			reply.append(line).append('\n');
		} while (line.length() > 3 && line.charAt(3) == '-');
		for (String code : codes) {
			if (line.startsWith(code))
				return;
		}
		throw new SmtpException("Unexpected reply" + (cmd == null ? "" : " to " + cmd) + ": "
				+ reply.toString().trim());
	}

	private static String addresses(List<String[]> list) {
		StringBuilder s = new StringBuilder();
		for (String[] a : list) {
			if (s.length() > 0)
				s.append(", ");
			s.append(address(a));
		}
		return s.toString();
	}

	private static String address(String[] a) {
		return a[1] == null ? "<" + a[0] + ">" : "\"" + a[1] + "\" <" + a[0] + ">";
	}
}
