/*
 * Carries the login's user, employee id and access token, set one by one through the Builder; the
 * fields are package-private, so only code in this package reads them.
 */
package com.drarezo.im.api;

/** Who connects to the IM server: the login's user, employee id and access token. */
public class MIMSdkOption {

    String username;
    String empId;
    String accessToken;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MIMSdkOption option = new MIMSdkOption();

        public Builder username(String username) {
            option.username = username;
            return this;
        }

        public Builder empId(String empId) {
            option.empId = empId;
            return this;
        }

        public Builder accessToken(String accessToken) {
            option.accessToken = accessToken;
            return this;
        }

        public MIMSdkOption build() {
            // Returns the same instance each time, so setters called after build() change options
            // already handed out.
            return option;
        }
    }
}
