package com.baidu.frontia.module.deeplink;

/**
 * Stand-in for the Baidu frontia SDK's DeepLinkApi: the deep-link module handed to the stats upload.
 * No deep-link service is here, so it carries nothing.
 */
public class DeepLinkApi {
}
