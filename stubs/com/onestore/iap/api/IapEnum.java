// Stand-in for OneStore IAP's IapEnum: the product types.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String mType;

        ProductType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
