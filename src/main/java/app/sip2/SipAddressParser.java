/*
 * Splits an address into display name, scheme, user and host. It tries a scheme-with-user pattern,
 * then a scheme-only pattern, then a user@host pattern, and otherwise keeps the whole input as the
 * user.
 */
package app.sip2;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SipAddressParser {
	private static final Pattern FULL_PATTERN = Pattern
	.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?(sip(?:s)?|tel|ws(?:s)?):([^@]+)@([^>]+)(?:>)?$");

	private static final Pattern SIP_PATTERN = Pattern
			.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?(sip(?:s)?|tel|ws(?:s)?):([^@>]+)(?:>)?$");

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^([^@:]+)@([^@]+)$");
	
	public static ParsedAddress parse(String address) {
		ParsedAddress parsedAddress = new ParsedAddress();
		if (!TextUtils.isEmpty(address)) {
			Matcher fullMatcher = FULL_PATTERN.matcher(address), sipMatcher = SIP_PATTERN
					.matcher(address), emailMatcher = EMAIL_PATTERN
					.matcher(address);
			if (fullMatcher.matches()) {
				parsedAddress.displayName = Uri.decode(fullMatcher.group(1)
						.trim());
				parsedAddress.host = fullMatcher.group(4);
				parsedAddress.user = Uri.decode(fullMatcher.group(3));
				parsedAddress.scheme = fullMatcher.group(2);
			} else if (sipMatcher.matches()) {
				parsedAddress.displayName = Uri.decode(sipMatcher.group(1)
						.trim());
				parsedAddress.host = sipMatcher.group(3);
				parsedAddress.scheme = sipMatcher.group(2);
			} else if (emailMatcher.matches()) {
				parsedAddress.user = Uri.decode(emailMatcher.group(1));
				parsedAddress.host = emailMatcher.group(2);
			} else {
				parsedAddress.user = address;
			}
		}
		return parsedAddress;
	}

	public static class ParsedAddress {
		String scheme = "";

		public String displayName = "";

		public String user = "";

		public String host = "";
	}
}
