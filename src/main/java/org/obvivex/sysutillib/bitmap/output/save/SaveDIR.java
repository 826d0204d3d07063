package org.obvivex.sysutillib.bitmap.output.save;

/**
 * Target locations for saving an output bitmap; the constants' own comments name each one.
 */
public enum SaveDIR {
	// 图片目录
	DCIM, 
	// 公共目录
	PICTURES,
	// 应用内部目录
	APPPICTURES,
	
	}
