// Stand-in for httpclient 4.5's BasicDomainHandler with the matching rule of Android's own
// org.apache.http (and of httpclient up to 4.3): a cookie for ".example" goes to every host under
// "example". httpclient 4.5 sends it to subdomains only while the cookie still holds its parsed
// "domain" attribute, which loopj's PersistentCookieStore drops when it reads its cookies back,
// so the session cookie would reach no API host. Parsing and validation are 4.5's.
package org.apache.http.impl.cookie;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieRestrictionViolationException;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.util.TextUtils;

import java.util.Locale;

public class BasicDomainHandler implements CommonCookieAttributeHandler {

    public void parse(SetCookie cookie, String value) throws MalformedCookieException {
        if (TextUtils.isBlank(value)) throw new MalformedCookieException("Blank or null value for domain attribute");
        if (value.endsWith(".")) return;
        cookie.setDomain((value.startsWith(".") ? value.substring(1) : value).toLowerCase(Locale.ROOT));
    }

    public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
        String host = origin.getHost(), domain = cookie.getDomain();
        if (domain == null) throw new CookieRestrictionViolationException("Cookie 'domain' may not be null");
        if (!host.equals(domain) && !domainMatch(domain, host))
            throw new CookieRestrictionViolationException("Illegal 'domain' attribute \"" + domain + "\". Domain of origin: \"" + host + "\"");
    }

    static boolean domainMatch(String domain, String host) {
        if (InetAddressUtils.isIPv4Address(host) || InetAddressUtils.isIPv6Address(host)) return false;
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        return host.endsWith(d) && (host.length() == d.length() || host.length() - d.length() > 1 && host.charAt(host.length() - d.length() - 1) == '.');
    }

    public boolean match(Cookie cookie, CookieOrigin origin) {
        String domain = cookie.getDomain();
        return domain != null && (origin.getHost().equals(domain) || domainMatch(domain.toLowerCase(Locale.ROOT), origin.getHost()));
    }

    public String getAttributeName() {
        return "domain";
    }
}
