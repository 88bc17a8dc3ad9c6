/*
 * Shows the bundled help text: the back row closes the screen, and onCreate loads help.txt from
 * assets into the text view through ComQuestionActivity.getString.
 */
package com.media.watermarker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.media.watermarker.R;

import java.io.IOException;

/**
 * 使用帮助:显示 assets 下的 help.txt
 */
public class HelpActivity extends AppCompatActivity {
	public static final String LOG_TAG = "xpro";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		findViewById(R.id.help_back_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});

		TextView contentView = (TextView) findViewById(R.id.tv_content);
		// If the asset cannot be opened, the error is only printed and the text view keeps
		// whatever text its layout gives it.
		try {
			contentView.setText(ComQuestionActivity.getString(getAssets().open("help.txt")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
