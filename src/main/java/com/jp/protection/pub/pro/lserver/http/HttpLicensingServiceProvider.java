package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingService;

import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>HttpLicensingServiceProvider is an extension of {@link com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider
 * BasicLicensingServiceProvider} that obtains licenses and related information from a
 * licensing server through an {@link HttpLicensingService}.</p>
 *
 * <p>The server address must be set before a licensing service can be created.</p>
 */
public class HttpLicensingServiceProvider extends BasicLicensingServiceProvider {
    /**
     * <p>Instance level reference to the remote HttpLicensingService, through
     * which the user talks to the licensing server.</p>
     */
    protected HttpLicensingService fHttpLicensingService;
    
    /**
     * <p>Creates the licensing service on the server and returns the
     * {@link HttpLicensingService} used to talk to it.</p>
     */
    @Override
    protected LicensingService createLicensingServiceImpl(Map attributes) {
        if (StringUtils.noValue(this.fAddress)) {
            throw new IllegalStateException(STRINGS[0]);
        }
        Map attrs = new HashMap();
        attrs.putAll(this.fAttributes);
        if (attributes != null) {
            attrs.putAll(attributes);
        }
        try {
            HttpLicensingService service = this.getHttpLicensingService();
            service.createLicensingService(attrs);
            return service;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected void releaseLicensingServiceImpl(LicensingService service) {
        try {
            this.getHttpLicensingService().releaseLicensingService(this.getHttpLicensingService().getTicket());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * <p>Get or lazy-instantiate the instance-level HttpLicensingService.</p>
     * 
     * @return HttpLicensingService
     */
    public HttpLicensingService getHttpLicensingService() {
        if (this.fHttpLicensingService == null) {
            String url = this.fAddress;
            // an address without ':' gets the default suffix appended
            if (url.indexOf(':') == -1) {
                url = url + STRINGS[1];
            }
            this.fHttpLicensingService = new HttpLicensingService(url);
        }
        return this.fHttpLicensingService;
    }

	private static final String[] STRINGS = decodeStrings(new String[] {"",""});

    private static String[] decodeStrings(String[] encoded) {
        for (int ct = 0; ct < encoded.length; ct++) {
            char[] chars = encoded[ct].toCharArray();
            for (int ct0 = 0; ct0 < chars.length; ct0 += 1) {
                switch (ct0 % 5) {
                case 3:
                    chars[ct0] ^= 121;
                    break;
                case 4:
                    chars[ct0] ^= 6;
                    break;
                case 2:
                    chars[ct0] ^= 63;
                    break;
                case 1:
                    chars[ct0] ^= 126;
                    break;
                case 0:
                    chars[ct0] ^= 12;
                    break;
                }
            }
            encoded[ct] = new String(chars).intern();
        }
        return encoded;
    }
}
