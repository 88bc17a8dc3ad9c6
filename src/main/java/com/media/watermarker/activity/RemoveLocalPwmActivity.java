/*
 * Reuses the local removal screen of its parent with mediaType set to 0 and changes only where the
 * result goes and how it is registered. The parent's output path gets a jpg extension, and the
 * saved file is inserted into the image store, then announced to the media scanner.
 */
package com.media.watermarker.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.media.watermarker.utils.FileProcessUtil;

import java.io.File;

/**
 * 本地图片去水印: 与本地视频去水印同一界面、同一试用检查, 打开的是选中的图片;
 * 保存为 DCIM 下的图片, 每个马赛克框内打上马赛克, 并登记到媒体库的图片中。
 */
public class RemoveLocalPwmActivity extends RemoveLocalVwmActivity {

	{
		mediaType = 0;
	}

	@Override
	protected String getOutputPath() {
		String path = super.getOutputPath();
		// Replaces everything after the last dot, so out.mp4 becomes out.jpg; the path must
		// contain a dot.
		return path.substring(0, path.lastIndexOf('.')) + ".jpg";
	}

	@Override
	protected void registerVideo() {
		if (outPath != null && !outPath.equals("")) {
			ContentValues values = FileProcessUtil.getVideoContentValues(this, new File(outPath), System.currentTimeMillis());
			values.put("mime_type", "image/jpeg");
			Uri localUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RemoveLocalPwmActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
