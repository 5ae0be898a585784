/*
 * Groups one album's images under bucketName, with count kept as a separate field starting at 0.
 */
package com.lanrenor.fit.view.imagelibray.bean;

import java.util.List;

/**
 * ClassName: ImageBucket 封装图片信息 — 包含同一相册所有图片
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
