package com.briverex;

/**
 * 全局共用的值
 */
public class ConstantString {
	// 拍照时照片的保存路径：FIlePopWindowHelper 拍照前设置，StartApplyMaterialActivity 拍照返回后上传它；未拍照时为 ""
	public static String PIC_LOCATE = "";
}
