// Stand-in for the Baidu Mobads SDK's RequestParameters: options of a feed request.
package com.baidu.mobad.feeds;

public class RequestParameters {
    public static class Builder {
        /**
         * These setters drop their values, whereas the real builder carries them into the request
         * it builds.
         */
        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
