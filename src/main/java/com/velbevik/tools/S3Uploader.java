/*
 * Lazily creates and keeps static instances of a Cognito caching credentials provider, an S3
 * client that uses it with the region from AwsRegionConfig, and a TransferUtility on that client.
 * Each is built on first request and returned unchanged afterwards. uploadFile sends a single
 * PutObject through the cached client and returns its result.
 */
package com.velbevik.tools;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

import com.velbevik.config.AwsRegionConfig;

import java.io.File;

public final class S3Uploader {
	private static TransferUtility transferUtility;
	private static AmazonS3Client s3Client;
	private static CognitoCachingCredentialsProvider credentialsProvider;
	public static TransferUtility getTransferUtility(Context context) {
		if (null == transferUtility) {
			// The network-loss handler instance is obtained before the TransferUtility is built.
			TransferNetworkLossHandler.getInstance(context);
			transferUtility = TransferUtility.builder()
					.s3Client(getS3Client(context.getApplicationContext()))
					.context(context)
					.build();
		}
		return transferUtility;
	}
	public static AmazonS3Client getS3Client(
			Context context) {
		// Once created, the client is reused whatever context is passed later; the credentials
		// provider receives the application context.
		if (s3Client == null) {
			s3Client = new AmazonS3Client(
					getCredentialsProvider(context.getApplicationContext()),
					Region.getRegion(AwsRegionConfig.region));
		}
		return s3Client;
	}
	private static CognitoCachingCredentialsProvider getCredentialsProvider(
			Context context) {
		if (null == credentialsProvider) {
			credentialsProvider = new CognitoCachingCredentialsProvider(
					context,
					"YOUR_COGNITO_IDENTITY_POOL_ID",
					Regions.US_EAST_1);
		}
		return credentialsProvider;
	}
	/**
	 * putObject runs on the calling thread and returns when the request completes; a null privacy
	 * sends no canned ACL.
	 */
	public static PutObjectResult uploadFile(Context context, String bucket, String key, File file, CannedAccessControlList privacy) {
		final PutObjectRequest sendReq = new PutObjectRequest(bucket, key, file);
		if(privacy != null) sendReq.setCannedAcl(privacy);
		return getS3Client(context).putObject(sendReq);
	}
}
