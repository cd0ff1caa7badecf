/*
 * Records whether an image came from source, disk or memory.
 */
package com.braririo.imagefetcher;

/**
 * 加载图片来源
 */
public enum LoadedFrom {
	SOURCE, DISC, MEMORY
}
