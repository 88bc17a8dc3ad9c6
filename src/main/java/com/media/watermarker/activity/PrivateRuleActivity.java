/*
 * Shows the private_rule.txt asset as plain text in a portrait-locked screen with a back bar that
 * finishes it. The asset stream is decoded as UTF-8 by getString and placed in the tv_content
 * view.
 */
package com.media.watermarker.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.watermarker.R;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrivateRuleActivity extends AppCompatActivity {
	public static final String LOG_TAG = "xpro";

	private SelectionSpec mSpec;

	private RelativeLayout mBackView;
	private TextView contentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpec = SelectionSpec.getInstance();
		// Applies the theme held by SelectionSpec before inflating the layout, so its views take
		// that theme.
		setTheme(mSpec.themeId);
		setContentView(R.layout.activity_private);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mBackView = (RelativeLayout)this.findViewById(R.id.private_back_rl);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivateRuleActivity.this.finish();
			}
		});

		contentView = (TextView) findViewById(R.id.tv_content);
		//读取assets下的文件
		String str = initAssets("private_rule.txt");
		contentView.setText(str);
	}

	/**
	 * Yields null on an IOException from open or close, which leaves the content view empty.
	 */
	public String initAssets(String fileName){
		String res = null;
		try {
			InputStream is = getAssets().open(fileName);
			res = getString(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Joins the lines read by BufferedReader, adding "\n" after each, so mixed line endings become
	 * "\n" and a trailing newline is always present; an empty stream returns "".
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
