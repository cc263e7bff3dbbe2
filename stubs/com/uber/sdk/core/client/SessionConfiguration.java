// Stand-in for the Uber SDK's session configuration: holds the client id.
package com.uber.sdk.core.client;

public class SessionConfiguration {

    private final String clientId;

    private SessionConfiguration(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {

        private String clientId;

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * A null client id is kept here, whereas the Uber SDK's builder throws on it.
         */
        public SessionConfiguration build() {
            return new SessionConfiguration(clientId);
        }
    }
}
