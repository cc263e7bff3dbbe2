/*
 * Fixes the AWS region as one public static constant.
 */
package com.velbevik.config;

import com.amazonaws.regions.Regions;

public final class AwsRegionConfig {

    public static final Regions region = Regions.US_EAST_1;

}
