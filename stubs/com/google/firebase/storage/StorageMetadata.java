// Stand-in for Firebase Cloud Storage's StorageMetadata (the Firebase SDK can't be had here).
package com.google.firebase.storage;

public class StorageMetadata {
    private String contentType;

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
