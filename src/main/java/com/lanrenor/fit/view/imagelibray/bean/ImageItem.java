/*
 * Serializable record of one image's id, thumbnail and full paths, plus a selection flag that
 * starts false.
 */
package com.lanrenor.fit.view.imagelibray.bean;

import java.io.Serializable;

/**
 * ClassName: ImageItem 封装图片信息(保存每个图片信息)
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
