// Plain stand-in for the vivo ad SDK's AdParams, kept in stubs/ so the adapter can build and run
// without the SDK.
package com.vivo.mobilead.unified.base;

/** Load parameters: the position code and the express view size in dp (0 = not set). */
public class AdParams {
    private final String positionCode;
    private final int nativeExpressWidth;
    private final int nativeExpressHeight;
    private final int videoPolicy;

    AdParams(Builder builder) {
        this.positionCode = builder.positionCode;
        this.nativeExpressWidth = builder.nativeExpressWidth;
        this.nativeExpressHeight = builder.nativeExpressHeight;
        this.videoPolicy = builder.videoPolicy;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    public int getNativeExpressHeight() {
        return nativeExpressHeight;
    }

    public int getVideoPolicy() {
        return videoPolicy;
    }

    public static class Builder {
        private final String positionCode;
        private int nativeExpressWidth;
        private int nativeExpressHeight;
        private int videoPolicy;

        public Builder(String positionCode) {
            this.positionCode = positionCode;
        }

        public Builder setNativeExpressWidth(int dp) {
            this.nativeExpressWidth = dp;
            return this;
        }

        // The misspelling is the name the adapter calls.
        public Builder setNativeExpressHegiht(int dp) {
            this.nativeExpressHeight = dp;
            return this;
        }

        public Builder setVideoPolicy(int videoPolicy) {
            this.videoPolicy = videoPolicy;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
