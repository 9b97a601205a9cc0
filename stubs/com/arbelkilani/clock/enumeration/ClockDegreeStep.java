// Stand-in for the arbelkilani analog clock library's ClockDegreeStep (not served here): how far
// apart the degree marks on the dial are.
package com.arbelkilani.clock.enumeration;

public enum ClockDegreeStep {
    twelve(30);

    private final int mDegrees;

    ClockDegreeStep(int degrees) {
        mDegrees = degrees;
    }

    public int getDegrees() {
        return mDegrees;
    }
}
